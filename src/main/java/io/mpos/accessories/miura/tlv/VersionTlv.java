/*
 * Wraps the version value as an alphanumeric-special TLV under tag 0xdf7f, created only from a
 * parsed primitive TLV.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class VersionTlv extends MappedAlphanumericSpecialTlv {

    public static int tagValue = 0xdf7f;
    /**
     * Must stay below tagValue, which is a non-final static read during class initialization.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private VersionTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Only the tag is checked; a value of any length is accepted.
     */
    public static VersionTlv fromTlv(PrimitiveTlv base) {
        if (!base.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        return new VersionTlv(base.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Version (for GetConfiguration)";
    }
}
