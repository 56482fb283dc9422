/*
 * Decodes an unsolicited key press notification whose E1 template must contain keyboard data. It
 * keeps the first data byte as the key code and accepts only four codes.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.KeyboardDataTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.specs.helper.ByteHelper;

public class MiuraUnsolicitedKeyPressed extends MiuraResponse {

    private byte keyCode = -1;

    private MiuraUnsolicitedKeyPressed(MiuraResponse resp) throws MiuraResponseException {
        super(resp);
        this.validate();

        // Only the first byte of the keyboard data is used; any further bytes are ignored.
        keyCode = KeyboardDataTlv.fromTlv(this.getPrimitive(KeyboardDataTlv.TAG)).getValue()[0];
        switch (keyCode) {
            case 0x00:
            case 0x0d:  // NOP bypass
            case 0x1b:  // Cancel ESC
            // The cast is needed because bytes are signed. 0x82 as an int is 130, outside the byte
            // range, while the received byte holds -126, which equals (byte) 0x82.
            case (byte) 0x82:  // OK
                return;
            // Any other code, for example 0x31, fails construction, so no wrapper is returned for
            // it.
            default:
                throw new MiuraResponseException(this, "Unknown key code: " + ByteHelper.toHexString(keyCode));
        }
    }

    public static MiuraUnsolicitedKeyPressed wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraUnsolicitedKeyPressed(response);
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, KeyboardDataTlv.TAG, };
    }

    public byte getKeyCode() {
        return keyCode;
    }
}
