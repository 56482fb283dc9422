/*
 * Wraps track 3 data as an alphanumeric-special TLV under tag 0x5f23, created only from a parsed
 * primitive TLV.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class Track3Tlv extends MappedAlphanumericSpecialTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x5f23);

    private Track3Tlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Only the tag is checked; a value of any length is accepted.
     */
    public static Track3Tlv fromTlv(PrimitiveTlv base) {
        if (!base.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        return new Track3Tlv(base.getValue());
    }


    @Override
    public String getDescription() {
        return "MIURA Track 3";
    }

}
