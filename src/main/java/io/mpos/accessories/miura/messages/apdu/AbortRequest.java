/*
 * Builds a request whose APDU is the fixed header d0 ff 00 00, with no data.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class AbortRequest extends MiuraRequestMessage {

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xd0, (byte) 0xff, (byte) 0x00, (byte) 0x00);

    }
}
