/*
 * Wraps the value part of a key-value item as alphanumeric-special data. fromTlv checks only the
 * tag, so a value of any length is accepted, including an empty one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class KeyValueValueTlv extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdf7f);

    protected KeyValueValueTlv(byte[] value) {
        super(TAG, value);
    }

    public static KeyValueValueTlv fromTlv(PrimitiveTlv tlv) {

        // Code that goes through the protected constructor, such as a subclass, bypasses this tag
        // check.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new KeyValueValueTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Key-Value value item";
    }
}
