/*
 * Holds the transaction date as three BCD bytes in YYMMDD order, built from a Date or taken from a
 * parsed object, and reads each digit pair back as an int.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * EMV tag 9A, Transaction Date: n 6, YYMMDD.
 */
public class TagTransactionDate extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9A};

    private TagTransactionDate(byte[] value) {
        super(TAG_BYTES, value);
    }

    /** The date in the default time zone. */
    public static TagTransactionDate create(Date date) {
        // The six formatted digits fill exactly three bytes, so toBcd adds no padding.
        return new TagTransactionDate(toBcd(new SimpleDateFormat("yyMMdd", Locale.US).format(date), 3));
    }

    public static TagTransactionDate wrap(PrimitiveTlv tlv) {
        return new TagTransactionDate(tlv.getValue());
    }

    /** The year within its century, 0-99. */
    public int getYY() {
        return getDigitPair(0);
    }

    /** The month, 1-12. */
    public int getMM() {
        return getDigitPair(1);
    }

    /**
     * Reads byte 2 as the high nibble times ten plus the low nibble, so 0x15 gives 1*10+5 = 15.
     */
    public int getDD() {
        return getDigitPair(2);
    }

    @Override
    public String getDescription() {
        return "Transaction Date";
    }
}
