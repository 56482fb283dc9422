/*
 * Builds an APDU with header 00 d7 whose data is a command template of three TLVs in this order:
 * offset, length and timeout in milliseconds. P1 is 0x01 when the flag is set, and P2 is zero.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.accessories.miura.tlv.OffsetTlv;
import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.OffsetTlv2;
import io.mpos.accessories.miura.tlv.TimeoutTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;

public class StreamBinaryRequest extends MiuraRequestMessage {

    private int offset;
    private int length;
    private int timeout;
    private boolean flag = false;


    public StreamBinaryRequest(int offset, int length, int timeout, boolean flag) {
        // Offset and length are each capped at 0xffffff (16777215), with no lower bound, and the
        // timeout is not checked at all.
        if (offset > 0xffffff) {
            throw new IllegalArgumentException("offset must be <= "
                    + 0xffffff);
        }

        if (length > 0xffffff) {
            throw new IllegalArgumentException("length must be <= " + 0xffffff);
        }

        this.offset = offset;
        this.length = length;
        this.timeout = timeout;
        this.flag = flag;
    }

    @Override
    public ApduCommand buildCommand() {

        OffsetTlv2 offsetTlv = OffsetTlv2.fromInt(offset);
        // The length goes through the OffsetTlv factory while the offset uses OffsetTlv2, so the
        // two values end up in different TLV types.
        OffsetTlv lenghTlv = OffsetTlv.fromOffset(length);
        TimeoutTlv timeoutTlv = TimeoutTlv.fromMillis(timeout);

        ConstructedTlv command = new CommandTemplateTlv(offsetTlv, lenghTlv, timeoutTlv);

        byte[] commandByte = command.serialize();
        return command((byte) 0x00, (byte) 0xd7, flag ? (byte) 0x01 : (byte) 0x00, (byte) 0x00, commandByte);
    }
}
