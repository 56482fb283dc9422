/*
 * Decodes an unsolicited card status notification. validate requires an E1 template that holds the
 * card status tag. The first two bytes of that tag's value are split into bit flags, and several
 * further primitive tags are read as optional values. Each optional read sits in its own try
 * block, so an absent tag leaves only its own field null and the remaining reads still run.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.CardStatusTlv;
import io.mpos.accessories.miura.tlv.MaskedTrack2Tlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SredDataTlv;
import io.mpos.accessories.miura.tlv.SredKeySerialNumberTlv;
import io.mpos.accessories.miura.tlv.Track3Tlv;

public class MiuraUnsolicitedCardStatusChanged extends MiuraResponse {

    private boolean cardInserted;
    private boolean cardSwiped;
    private boolean contactless;
    private boolean chipFallback;
    private boolean tampered;
    private boolean expired;
    /**
     * Stays null unless its optional lookup below succeeds, as do the four string fields.
     */
    private byte[] atr;

    private String pan;
    private String expiryDate;
    private String serviceCode;
    private String cardholderName;

    private MiuraUnsolicitedCardStatusChanged(MiuraResponse another) throws MiuraResponseException {
        super(another);
        this.validate();

        CardStatusTlv cardStatusTlv = CardStatusTlv.fromTlv(this.getPrimitive(CardStatusTlv.TAG));

        // The status value needs at least two bytes, or indexing throws an
        // ArrayIndexOutOfBoundsException that nothing here catches. In the first byte, 0x01 marks
        // inserted and 0x02 marks swiped, so 0x03 sets both flags.
        byte status = cardStatusTlv.getValue()[0];
        cardInserted = (status & 0x01) == 0x01;
        cardSwiped = (status & 0x02) == 0x02;

        // In the second byte, 0x01 is contactless, 0x02 fallback, 0x04 tampered and 0x08 expired.
        // A value of 0x05 sets contactless and tampered only, and higher bits are ignored.
        status = cardStatusTlv.getValue()[1];
        contactless = (status & 0x01) == 0x01;
        chipFallback = (status & 0x02) == 0x02;
        tampered = (status & 0x04) == 0x04;
        expired = (status & 0x08) == 0x08;

        // getPrimitive throws a MiuraResponseException when the tag is missing or constructed.
        // That exception is caught, and the field keeps its default.
        try {
            atr = this.getPrimitive(MaskedTrack2Tlv.tag).getValue();
        } catch (MiuraResponseException e) {
            // noop! it's optional!
        }

        try {
            pan = MaskedTrack2Tlv.fromTlv(getPrimitive(MaskedTrack2Tlv.tag)).getValueAsString();
        } catch (MiuraResponseException e) {
            // noop! it's optional!
        }

        try {
            expiryDate = SredDataTlv.fromTlv(getPrimitive(SredDataTlv.tag)).getValueAsString();
        } catch (MiuraResponseException e) {
            // noop! it's optional!
        }

        try {
            serviceCode = SredKeySerialNumberTlv.fromTlv(getPrimitive(SredKeySerialNumberTlv.tag)).getValueAsString();
        } catch (MiuraResponseException e) {
            // noop! it's optional!
        }

        try {
            cardholderName = Track3Tlv.fromTlv(getPrimitive(Track3Tlv.tag)).getValueAsString();
        } catch (MiuraResponseException e) {
            // noop! it's optional!
        }
    }

    public static MiuraUnsolicitedCardStatusChanged wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraUnsolicitedCardStatusChanged(response);
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, CardStatusTlv.TAG, };
    }

    public boolean isCardInserted() {
        return cardInserted;
    }

    public boolean isCardSwiped() {
        return cardSwiped;
    }

    public boolean isContactless() {
        return contactless;
    }

    public byte[] getAtr() {
        return atr;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getPan() {
        return pan;
    }

    public String getCardholderName() {
        return cardholderName;
    }
}
