/*
 * Builds an outgoing two-byte number format TLV from two bytes, kept in the order given. create is
 * the only factory, and there is no parsing path.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class NumberFormatTlv extends MappedNumericTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa207);
    /**
     * Matches the length of the array that create builds.
     */
    public static int VALUE_LENGTH = 2;

    private NumberFormatTlv(byte[] value) {
        super(TAG, value);
    }

    public static NumberFormatTlv create(byte first, byte second) {
        return new NumberFormatTlv(new byte[] {first, second});
    }

    @Override
    public String getDescription() {
        return "MIURA Number Format";
    }
}
