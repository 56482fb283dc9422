/*
 * Wraps masked track 2 data as an alphanumeric-special TLV under tag 0xdfae22.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class MaskedTrack2Tlv extends MappedAlphanumericSpecialTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdfae22);

    private MaskedTrack2Tlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Checks the tag first and then the length: a 40-byte value is accepted and a 41-byte value
     * throws IllegalArgumentException.
     */
    public static MaskedTrack2Tlv fromTlv(PrimitiveTlv base) {
        if (!base.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        if (base.getValue().length > 40) {
            throw new IllegalArgumentException("The value must not be longer than 40 bytes.");
        }
        return new MaskedTrack2Tlv(base.getValue());
    }

    /**
     * Unlike fromTlv, this factory applies neither the tag check nor the 40-byte limit.
     */
    public static MaskedTrack2Tlv fromBytes(byte[] track2) {
        return new MaskedTrack2Tlv(track2);
    }


    @Override
    public String getDescription() {
        return "MIURA Masked Track 2";
    }

}
