/*
 * Builds a request whose APDU is the fixed header ee e0 00 00, with no data attached.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class EncryptionStatusRequestBuilder extends MiuraRequestMessage {
    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xee, (byte) 0xe0, (byte) 0, (byte) 0);
    }
}
