/*
 * Wraps the contactless transaction type value and works out from it whether the card was read as
 * NFC magstripe or as NFC chip. fromTlv checks the tag, computes the source with parseSource,
 * builds the instance and stores the source through setSource. getSource reflects the bytes only
 * for objects built by fromTlv.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class ContactlessTransactionTypeTlv extends MappedBinaryTlv {

    public static int TAG_VALUE = 0xDF30;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    /**
     * Stays UNKNOWN for instances made through the protected constructor, because only fromTlv
     * calls the private setSource.
     */
    private PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

    protected ContactlessTransactionTypeTlv(byte[] value) {
        super(TAG, value);
    }

    public static ContactlessTransactionTypeTlv fromTlv(PrimitiveTlv tlv) {

        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        PaymentDetailsSource source = parseSource(tlv);
        ContactlessTransactionTypeTlv result = new ContactlessTransactionTypeTlv(tlv.getValue());
        result.setSource(source);

        return result;
    }

    private void setSource(PaymentDetailsSource source) {
        this.source = source;
    }

    /**
     * Decodes only a non-null value of exactly two bytes, using bit 0 of the second byte. For
     * example, {0x00, 0x03} masks to 0x01 and gives NFC_ICC, {0x00, 0x02} masks to 0x00 and gives
     * NFC_MAGSTRIPE, and a one-byte value gives UNKNOWN.
     */
    private static PaymentDetailsSource parseSource(PrimitiveTlv tlv) {
        PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

        if (tlv.getValue() != null && tlv.getValue().length == 2) {
            // After the mask only 0 or 1 can remain, so one of the two cases always matches.
            switch ((byte)(tlv.getValue()[1] & 0x01)) {
                case 0x00:
                    source = PaymentDetailsSource.NFC_MAGSTRIPE;
                    break;
                case 0x01:
                    source = PaymentDetailsSource.NFC_ICC;
                    break;
            }
        } else {
            source = PaymentDetailsSource.UNKNOWN;
        }

        return source;
    }

    public PaymentDetailsSource getSource() {
        return source;
    }

    @Override
    public String getDescription() {
        return "Contactless transaction type";
    }
}
