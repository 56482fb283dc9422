/*
 * Wraps a one-byte MIURA keyboard data value. fromTlv rejects a wrong tag and then any value
 * length other than one byte before the private constructor runs, so every instance holds exactly
 * one byte.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class KeyboardDataTlv extends MappedNumericTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa205);

    private KeyboardDataTlv(byte[] value) {
        super(TAG, value);
    }

    public static KeyboardDataTlv fromTlv(PrimitiveTlv tlv) {

        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));

        // A two-byte value, for example, fails here even when the tag matched.
        if (tlv.getValue().length != 1)
            throw new IllegalArgumentException("The value must have a length of: 1");

        else
            return new KeyboardDataTlv(tlv.getValue());

    }

    @Override
    public String getDescription() {
        return "MIURA Keyboard Data";
    }
}
