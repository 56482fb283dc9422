/*
 * Holds EMV tag 9F21 as a three-byte value for the six digits HHMMSS. create formats a Date as
 * six-digit text and turns it into the value with toBcd. wrap reuses the value of a TLV that was
 * already parsed. The getters each read back one digit pair.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * EMV tag 9F21, Transaction Time: n 6, HHMMSS.
 */
public class TagTransactionTime extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = {(byte) 0x9F, 0x21};

    private TagTransactionTime(byte[] value) {
        super(TAG_BYTES, value);
    }

    /** The time of day in the default time zone. */
    public static TagTransactionTime create(Date date) {
        // HH runs 00 to 23, so 14:05:09 in the default time zone gives "140509" and then three
        // value bytes.
        return new TagTransactionTime(toBcd(new SimpleDateFormat("HHmmss", Locale.US).format(date), 3));
    }

    public static TagTransactionTime wrap(PrimitiveTlv tlv) {
        return new TagTransactionTime(tlv.getValue());
    }

    /**
     * Pair indices 0, 1 and 2 follow the HHMMSS order, so HH is pair 0 and SS is pair 2.
     */
    public int getHH() {
        return getDigitPair(0);
    }

    public int getMM() {
        return getDigitPair(1);
    }

    public int getSS() {
        return getDigitPair(2);
    }

    @Override
    public String getDescription() {
        return "Transaction Time";
    }
}
