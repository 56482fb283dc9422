/*
 * Wraps the status text TLV under tag 0xc4 as alphanumeric-special data, created only from a
 * parsed primitive TLV.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class StatusTextTlv extends MappedAlphanumericSpecialTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xc4);

    private StatusTextTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Only the tag is checked; text of any length is accepted.
     */
    public static StatusTextTlv fromTlv(PrimitiveTlv base) {
        if (!base.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        return new StatusTextTlv(base.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Status Text";
    }
}
