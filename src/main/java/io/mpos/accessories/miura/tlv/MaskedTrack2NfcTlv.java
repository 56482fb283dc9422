/*
 * Wraps masked track 2 data from NFC magstripe mode as compressed numeric data. fromTlv checks
 * only the tag and keeps the value at whatever length it arrived.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class MaskedTrack2NfcTlv extends MappedCompressedNumericTlv {

    public static int TAG_VALUE = 0xDFAE6B;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    /**
     * Code that calls this protected constructor directly, such as a subclass, skips the tag check
     * in fromTlv.
     */
    protected MaskedTrack2NfcTlv(byte[] value) {
        super(TAG, value);
    }

    public static MaskedTrack2NfcTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }
        return new MaskedTrack2NfcTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Masked track 2 data using NFC magstripe mode";
    }
}
