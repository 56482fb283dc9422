/*
 * Wraps raw bytes as the binary secure prompt TLV under tag 0xdfa206.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class SecurePromptTlv extends MappedBinaryTlv {

    public static int tagValue = 0xdfa206;
    /**
     * Must stay below tagValue, which is a non-final static read during class initialization.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private SecurePromptTlv(byte[] value) {
        super(tag, value);
    }

    /**
     * Passes the bytes through without checking their length or content.
     */
    public static SecurePromptTlv fromBytes(byte[] value) {
        return new SecurePromptTlv(value);
    }

    @Override
    public String getDescription() {
        return "MIURA Secure Prompt";
    }
}
