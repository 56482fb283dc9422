/*
 * Decodes a card status reply into six flags: bits 0 and 1 of the first value byte, and bits 0 to
 * 3 of the second. The constructor validates the reply, reads the card status tag once and masks
 * each bit into its own field. No getters are declared, so the flags are only kept inside the
 * object.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.CardStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

/**
 * @hide
 */
public class MiuraResponseCardStatus extends MiuraResponse {

    private boolean firstByteBit0;
    private boolean firstByteBit1;

    private boolean secondByteBit0;
    private boolean secondByteBit1;
    private boolean secondByteBit2;
    private boolean secondByteBit3;

    private MiuraResponseCardStatus(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        CardStatusTlv cardStatusTlv = CardStatusTlv.fromTlv(getPrimitive(CardStatusTlv.TAG));
        // Both indexes assume the value has at least two bytes, and the code does not check this.
        byte firstByte = cardStatusTlv.getValue()[0];
        byte secondByte = cardStatusTlv.getValue()[1];

        this.firstByteBit0 = (firstByte & 0x01) == 0x01;
        this.firstByteBit1 = (firstByte & 0x02) == 0x02;

        // For example, a second byte of 0x05 sets secondByteBit0 and secondByteBit2 and leaves the
        // other two false.
        this.secondByteBit0 = (secondByte & 0x01) == 0x01;
        this.secondByteBit1 = (secondByte & 0x02) == 0x02;
        this.secondByteBit2 = (secondByte & 0x04) == 0x04;
        this.secondByteBit3 = (secondByte & 0x08) == 0x08;
    }

    public static MiuraResponseCardStatus wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseCardStatus(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, CardStatusTlv.TAG };
    }

}
