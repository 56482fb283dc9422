/*
 * Wraps the one-byte battery level from a MIURA TLV. fromTlv is the only way to build one: it
 * checks the tag first, then the length, and only then calls the private constructor. getLevel
 * returns that single byte.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class BatteryLevelTlv extends MappedNumericTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa20a);

    private BatteryLevelTlv(byte[] value) {
        super(TAG, value);
    }

    public static BatteryLevelTlv fromTlv(PrimitiveTlv tlv) {

        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));

        if (tlv.getValue().length != 1)
            throw new IllegalArgumentException("The value must have a length of: 1");

        else
            return new BatteryLevelTlv(tlv.getValue());

    }

    /**
     * Index 0 always exists because fromTlv builds instances only with exactly one byte. The byte
     * is signed, so 0xC8 comes back as -56.
     */
    public byte getLevel() {
        return this.value[0];
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Level";
    }
}
