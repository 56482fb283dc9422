/*
 * Wraps an MD5 checksum and accepts it from a parsed TLV only when the tag matches and the value
 * is exactly 16 bytes, the size of an MD5 digest.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class Md5SumTlv extends MappedBinaryTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa304);

    private Md5SumTlv(byte[] value) {
        super(TAG, value);
    }

    public static Md5SumTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));

        // A checksum sent as 32 hex characters in ASCII would be 32 bytes long and is rejected
        // here.
        if (tlv.getValue().length != 16)
            throw new IllegalArgumentException("The value must have a length of=16");
        else
            return new Md5SumTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA MD5SUM";
    }
}
