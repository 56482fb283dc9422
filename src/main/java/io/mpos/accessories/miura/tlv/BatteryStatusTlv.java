/*
 * Wraps the one-byte battery status from a MIURA TLV. fromTlv checks the tag before the length, so
 * a TLV that has both a wrong tag and a wrong length is reported for its tag. getStatus returns
 * the stored byte.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class BatteryStatusTlv extends MappedNumericTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa209);

    private BatteryStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static BatteryStatusTlv fromTlv(PrimitiveTlv tlv) {

        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));

        if (tlv.getValue().length != 1)
            throw new IllegalArgumentException("The value must have a length of: 1");

        else
            return new BatteryStatusTlv(tlv.getValue());

    }

    /**
     * Reading index 0 cannot fail, since the private constructor is reached only after the
     * one-byte length check.
     */
    public byte getStatus() {
        return this.value[0];
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Data (Status)";
    }
}
