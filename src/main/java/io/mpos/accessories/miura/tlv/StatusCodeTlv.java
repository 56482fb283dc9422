/*
 * Wraps the numeric status code TLV under tag 0xc3, created only from a parsed primitive TLV.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class StatusCodeTlv extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xc3);

    private StatusCodeTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * The tag is checked first, then the value must be exactly one byte; any other length throws
     * IllegalArgumentException.
     */
    public static StatusCodeTlv fromTlv(PrimitiveTlv base) {
        if (!base.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        if (base.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }
        return new StatusCodeTlv(base.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Status Code";
    }
}
