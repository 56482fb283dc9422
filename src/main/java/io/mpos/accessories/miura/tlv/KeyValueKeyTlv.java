/*
 * Wraps the key part of a key-value item as alphanumeric-special data. fromTlv checks only the
 * tag, so a value of any length is accepted, including an empty one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class KeyValueKeyTlv extends MappedAlphanumericSpecialTlv {

    /**
     * Holds the same number as ConfigurationIdentifierTlv.TAG_VALUE, so a tag check alone cannot
     * tell the two apart.
     */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDF0D);

    protected KeyValueKeyTlv(byte[] value) {
        super(TAG, value);
    }

    public static KeyValueKeyTlv fromTlv(PrimitiveTlv tlv) {

        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new KeyValueKeyTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Key-Value key item";
    }
}
