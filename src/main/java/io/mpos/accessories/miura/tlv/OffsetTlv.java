/*
 * Wraps an integer offset as a numeric TLV under tag 0xdfa302, created only through fromOffset.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class OffsetTlv extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdfa302);

    private OffsetTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * The value bytes come from ByteHelper.intTo24BitArray; no range check is made here.
     */
    public static OffsetTlv fromOffset(int offset) {
        return new OffsetTlv(ByteHelper.intTo24BitArray(offset));
    }

    @Override
    public String getDescription() {
        return "MIURA Offset";
    }

}
