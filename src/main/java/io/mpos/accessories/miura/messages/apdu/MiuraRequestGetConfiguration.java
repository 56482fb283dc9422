/*
 * Builds a request whose APDU is the fixed header d0 01 00 00; the empty constructor sets no
 * state.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class MiuraRequestGetConfiguration extends MiuraRequestMessage {

    public MiuraRequestGetConfiguration() {
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xd0, (byte) 0x01, (byte) 0x00, (byte) 0x00);
    }
}
