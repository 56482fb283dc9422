/*
 * Builds an APDU with header 00 a4 whose data is the text encoded as Windows-1252; P1 is 0x00 when
 * the flag is true and 0x01 when false, and P2 is zero.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class MiuraRequestSelectFile extends MiuraRequestMessage {

    private final String text;
    private final boolean flag;

    public MiuraRequestSelectFile(String text, boolean flag){
       this.text= text;
       this.flag=flag;
    }


    @Override
    protected ApduCommand buildCommand() {
        byte[] name = EnDecodeHelper.toWindowsCP1252(text);
        return command((byte) 0x00, (byte) 0xa4, flag ? (byte)0x00 : (byte)0x01, (byte)0x00, name);
    }
}
