/*
 * Wraps masked track 2 equivalent data as binary. fromTlv checks only the tag and passes the value
 * through unchanged without a length check, so a value of any size, including an empty one, is
 * kept.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class MaskedTrack2EquivalentTlv extends MappedBinaryTlv {

    /**
     * The private constructor always pairs the value with this tag.
     */
    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfae57);

    private MaskedTrack2EquivalentTlv(byte[] value) {
        super(TAG, value);
    }

    public static MaskedTrack2EquivalentTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        else
            return new MaskedTrack2EquivalentTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Masked Track2 Equivalent";
    }

}
