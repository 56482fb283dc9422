/*
 * Wraps the binary SRED key serial number TLV under tag 0xdfae03, created only from a parsed
 * primitive TLV.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class SredKeySerialNumberTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdfae03);

    private SredKeySerialNumberTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * The tag is checked first, then the value must be exactly 10 bytes; 9 or 11 bytes throw
     * IllegalArgumentException.
     */
    public static SredKeySerialNumberTlv fromTlv(PrimitiveTlv base) {
        if (!base.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        if (base.getValue().length != 10) {
            throw new IllegalArgumentException("The value must have a length of=10");
        }
        return new SredKeySerialNumberTlv(base.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA SRED Key Serial Number";
    }

}
