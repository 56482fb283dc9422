/*
 * Builds a request with header d0 00 whose P1 is 0x01 when the flag is set and 0x00 otherwise; P2
 * is zero.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class ResetRequest extends MiuraRequestMessage{
    private final boolean flag;

    public ResetRequest(boolean flag){
       this.flag = flag;
    }

    @Override
    protected ApduCommand buildCommand() {
        return command((byte) 0XD0, (byte) 0X00, flag ? (byte) 0X01 : 0, (byte) 0x00);
    }
}
