/*
 * Builds the one-byte flag TLV under tag 0xdfa204: value 0x01 from createEnabled, 0x00 from
 * createDisabled, with the private constructor leaving these two factories as the only way to
 * create one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class ApplicationSelectionRequest extends MappedBinaryTlv {

    public static int tagValue = 0xdfa204;
    /**
     * Must stay below tagValue: it is a non-final static and not a constant, so a field above it
     * would read 0 during class initialization.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    public static byte[] zeroValue = new byte[]{0x00};
    public static byte[] oneValue = new byte[]{0x01};

    private ApplicationSelectionRequest(byte[] value) {
        super(tag, value);
    }

    public static ApplicationSelectionRequest createEnabled() {
        return new ApplicationSelectionRequest(oneValue);
    }

    public static ApplicationSelectionRequest createDisabled() {
        return new ApplicationSelectionRequest(zeroValue);
    }


    @Override
    public String getDescription() {
        return "MIURA Application Selection Request";
    }
}
