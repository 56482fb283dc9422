/*
 * Builds a request whose APDU is the fixed header ee e2 00 00, with no data.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class P2PEImportRequest extends MiuraRequestMessage {
    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xee, (byte) 0xe2, (byte) 0x00, (byte) 0x00);
    }
}
