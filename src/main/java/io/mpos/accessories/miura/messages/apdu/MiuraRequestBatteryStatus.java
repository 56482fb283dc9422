/*
 * Builds a request with header d0 62 whose P1 is 0x01 when detailed output is asked for and 0x00
 * otherwise; P2 is always zero and no data follows.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class MiuraRequestBatteryStatus extends MiuraRequestMessage {

    private final boolean detailed;

    public MiuraRequestBatteryStatus(boolean detailed) {
        this.detailed = detailed;
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0xd0, (byte) 0x62, this.detailed ? (byte) 0x01 : (byte) 0x00, (byte) 0x0);
    }
}
