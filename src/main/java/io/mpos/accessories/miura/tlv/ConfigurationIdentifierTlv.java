/*
 * Wraps an identifier as alphanumeric-special data. fromTlv checks only the tag and accepts a
 * value of any length, including an empty one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class ConfigurationIdentifierTlv extends MappedAlphanumericSpecialTlv {

    /**
     * Holds the same number as KeyValueKeyTlv.TAG, so a TLV with this tag passes the fromTlv
     * checks of both classes.
     */
    public static int TAG_VALUE = 0xdf0d;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    private ConfigurationIdentifierTlv(byte[] value) {
        super(TAG, value);
    }

    public static ConfigurationIdentifierTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        else
            return new ConfigurationIdentifierTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Identifier (for GetConfiguration)";
    }

}
