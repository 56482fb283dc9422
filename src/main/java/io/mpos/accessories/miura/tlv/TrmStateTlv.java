/*
 * Builds the one-byte binary TRM state TLV under tag 0xdfa203.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TrmStateTlv extends MappedBinaryTlv {

    public static int tagValue = 0xdfa203;
    /**
     * Must stay below tagValue, which is a non-final static read during class initialization.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    public static byte[] zeroValue = new byte[]{0x00};
    public static byte[] oneValue = new byte[]{0x01};

    private TrmStateTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * The only factory, and with a private constructor the only way to get an instance; its value
     * is 0x01.
     */
    public static TrmStateTlv createActive() {
        return new TrmStateTlv(oneValue);
    }

    @Override
    public String getDescription() {
        return "MIURA TRM State";
    }
}
