/*
 * Wraps a one-byte MIURA PIN digit status. fromTlv rejects a wrong tag and then any value length
 * other than one byte, so every instance it returns holds exactly one byte.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class PinDigitStatusTlv extends MappedNumericTlv {

    public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa101);

    private PinDigitStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static PinDigitStatusTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG))
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));

        // A value that is empty or two bytes long fails here after the tag has matched.
        if (tlv.getValue().length != 1)
            throw new IllegalArgumentException("The value must have a length of=1");
        else
            return new PinDigitStatusTlv(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA PIN Digit Status";
    }
}
