/*
 * Wraps the one-byte MIURA P2PE status. fromTlv checks the tag, then requires exactly one value
 * byte before the private constructor runs, and getStatus returns that byte.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class P2peStatusTlv extends MappedNumericTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFAE01);

    private P2peStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static P2peStatusTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));

        if (tlv.getValue().length != 1)
            throw new IllegalArgumentException("The value must have a length of=1");
        else
            return new P2peStatusTlv(tlv.getValue());
    }

    /**
     * Index 0 always exists, since instances come only from fromTlv's one-byte check. The byte is
     * signed, so 0x80 reads as -128.
     */
    public byte getStatus() {
        return this.value[0];
    }

    @Override
    public String getDescription() {
        return "MIURA P2PE Status";
    }
}
