/*
 * Builds a MIURA card status TLV from a parsed primitive TLV. It accepts the TLV only when the tag
 * matches TAG and the value is exactly two bytes, and the private constructor leaves fromTlv as
 * the sole factory.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class CardStatusTlv extends MappedNumericTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0x48);

    private CardStatusTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * Throws IllegalArgumentException for a wrong tag first, then for any other length, such as 1
     * or 3 bytes.
     */
    public static CardStatusTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));

        if (tlv.getValue().length != 2)
            throw new IllegalArgumentException("The value must have a length of=2");

        else
            return new CardStatusTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Card Status";
    }
}
