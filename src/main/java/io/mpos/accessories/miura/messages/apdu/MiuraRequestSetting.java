/*
 * Builds a request with header d0 61 whose P1 is 0x01 when the flag is set and 0x00 otherwise,
 * with P2 zero and no data.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class MiuraRequestSetting extends MiuraRequestMessage {

    private final boolean flag;

    public MiuraRequestSetting(boolean flag) {
        this.flag = flag;
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xd0, (byte) 0x61, this.flag ? (byte) 0x01 : 0, (byte) 0x00);
    }
}
