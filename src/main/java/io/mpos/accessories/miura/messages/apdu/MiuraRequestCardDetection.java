/*
 * Builds a request with header d0 60 whose P1 is the caller's mode byte, passed through unchecked,
 * with P2 zero and no data.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class MiuraRequestCardDetection extends MiuraRequestMessage {
    private final byte mode;

    public MiuraRequestCardDetection(byte mode) {
        this.mode = mode;
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xd0, (byte) 0x60, mode, (byte) 0x00);
    }

}
