/*
 * Holds a one-byte cardholder verification status and turns it into a
 * CardholderVerificationMethod. fromTlv checks the tag and then hands the bytes to fromValue,
 * which enforces the one-byte length. Both entry points therefore share one length rule before the
 * private constructor runs, and getVerificationMethod decodes the stored byte.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class CardholderVerificationStatusTlv extends MappedBinaryTlv {

    public static int TAG_VALUE = 0xDF28;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    private CardholderVerificationStatusTlv(byte[] value) {
        super(TAG, value);
    }

    public static CardholderVerificationStatusTlv fromTlv(PrimitiveTlv tlv) {

        if (tlv.hasThisTag(TAG)) {

            return fromValue(tlv.getValue());

        } else {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }
    }

    /**
     * Takes raw bytes with no tag attached. An empty or a two-byte array is rejected with
     * IllegalArgumentException.
     */
    public static CardholderVerificationStatusTlv fromValue(byte[] value) {
        if (value.length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }

        return new CardholderVerificationStatusTlv(value);
    }

    /**
     * Returns UNKNOWN when the value is null or is not one byte, rather than indexing into it.
     */
    public CardholderVerificationMethod getVerificationMethod() {
        byte[] value = getValue();
        if (value != null && value.length == 1) {
            return CardholderVerificationMethod.fromCode(value[0]);
        } else {
            return CardholderVerificationMethod.UNKNOWN;
        }
    }

    @Override
    public String getDescription() {
        return "Cardholder Verification Status";
    }
}
