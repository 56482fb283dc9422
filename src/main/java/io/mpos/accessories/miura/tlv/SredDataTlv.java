/*
 * Wraps the binary SRED data TLV under tag 0xdfae02, created only from an already parsed primitive
 * TLV.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class SredDataTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdfae02);

    private SredDataTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Only the tag is checked; a value of any length, including an empty one, is accepted.
     */
    public static SredDataTlv fromTlv(PrimitiveTlv base) {
        if (!base.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        return new SredDataTlv(base.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA SRED Data";
    }

}
