/*
 * Wraps an online PIN block as binary data. fromTlv checks only the tag, not the length, and
 * reports a mismatch as a missing tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class OnlinePinBlockATlv extends MappedBinaryTlv {

    /**
     * Differs from OnlinePinBlockBTlv only in this tag, and both classes return the same
     * description.
     */
    final public static byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFAE04);

    private OnlinePinBlockATlv(byte[] value) {
        super(TAG, value);
    }

    public static OnlinePinBlockATlv fromTlv(PrimitiveTlv tlv) {
        if (tlv.hasThisTag(TAG)) {
            return new OnlinePinBlockATlv(tlv.getValue());
        } else {
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(TAG));
        }
    }

    @Override
    public String getDescription() {
        return "Online PIN Block";
    }
}
