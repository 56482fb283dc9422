package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * A named primitive data object of format n (numeric): decimal digits two to a byte (BCD), right
 * justified and padded on the left with zeros.
 */
public abstract class MappedNumericTlv extends PrimitiveTlv {

    protected MappedNumericTlv(byte[] tag, byte[] value) {
        super(tag, value);
    }

    /** The number without leading zeros, e.g. "1" for 01. */
    public String getValueAsString() {
        return ByteHelper.toHexShortString(value).replaceFirst("^0+(?=.)", "");
    }

    /** The two digits of value byte index as a number. */
    protected int getDigitPair(int index) {
        return (value[index] >> 4 & 0x0F) * 10 + (value[index] & 0x0F);
    }

    /** The digits of text (other characters are dropped), padded on the left to length bytes. */
    protected static byte[] toBcd(String text, int length) {
        StringBuilder digits = new StringBuilder(text.replaceAll("[^0-9]", ""));
        while (digits.length() < 2 * length) digits.insert(0, '0');
        return ByteHelper.fromHexString(digits.toString());
    }

    public abstract String getDescription();
}
