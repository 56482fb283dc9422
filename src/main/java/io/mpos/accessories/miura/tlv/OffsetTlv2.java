/*
 * Builds an outgoing offset TLV whose value is the int packed by ByteHelper.intTo24BitArray.
 * fromInt is the only factory, and there is no parsing path.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class OffsetTlv2 extends MappedNumericTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa301);

    private OffsetTlv2(byte[] value) {
        super(TAG, value);
    }

    public static OffsetTlv2 fromInt(int value) {
        return new OffsetTlv2(ByteHelper.intTo24BitArray(value));
    }

    @Override
    public String getDescription() {
        return "MIURA Offset";
    }
}
