/*
 * Wraps a masked PAN as compressed numeric data. fromTlv checks only the tag and passes the value
 * through without a length check, so the digit count is whatever the parsed TLV carried.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class MaskedPanTlv extends MappedCompressedNumericTlv {

    /**
     * TAG is computed from TAG_VALUE when the class is initialised.
     */
    public static int TAG_VALUE = 0xdfae5a;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    private MaskedPanTlv(byte[] value) {
        super(TAG, value);
    }

    public static MaskedPanTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        else
            return new MaskedPanTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Masked PAN";
    }
}
