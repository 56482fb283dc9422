/*
 * Carries numeric data as ASCII text. fromInt encodes a decimal int, and fromTlv accepts a parsed
 * TLV after checking only its tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class NumericDataTlv extends MappedAlphanumericSpecialTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa208);
    public static int MAX_LENGTH = 16;

    private NumericDataTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * Integer.toString gives the decimal text: 42 becomes the ASCII bytes of "42", and -7 becomes
     * those of "-7" with the minus sign included. The longest possible text, -2147483648, is 11
     * characters.
     */
    public static NumericDataTlv fromInt(int value) {
        return new NumericDataTlv(EnDecodeHelper.toAscii(Integer.toString(value)));
    }

    public static NumericDataTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        else
            return new NumericDataTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Numeric Data";
    }
}
