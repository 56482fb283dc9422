/*
 * Reads the P2PE status byte from a reader reply. When bit 7 is set it throws an error; otherwise
 * it stores the three low bits as flags. Error bytes 0x81 to 0x85 get specific messages. Any other
 * byte with bit 7 set, such as 0x80 or 0x86, gets "Unknown error".
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.P2peStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

/**
 * @hide
 */
public class MiuraResponseP2PEStatus extends MiuraResponse {

    private boolean statusBit0;
    private boolean statusBit1;
    private boolean statusBit2;

    private MiuraResponseP2PEStatus(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        P2peStatusTlv tlv = P2peStatusTlv.fromTlv(getPrimitive(P2peStatusTlv.TAG));
        byte status = tlv.getStatus();


        // Both sides of the comparison are promoted from the same signed byte, so a status such as
        // 0x81 masks to -128 and equals (byte)0x80.
        if ((status & (byte)0x80) == (byte)0x80) {

            // The case labels are cast to byte to match the signed status. For example, 0x83 is
            // -125 and reaches the terminal certificate case.
            switch (status) {

                case (byte)0x81:
                    throw new MiuraResponseException(this, "P2PE: Root certificate error");
                case (byte)0x82:
                    throw new MiuraResponseException(this, "P2PE: Product certificate error");
                case (byte)0x83:
                    throw new MiuraResponseException(this, "P2PE: Terminal certificate error");
                case (byte)0x84:
                    throw new MiuraResponseException(this, "P2PE: Key signing key error");
                case (byte)0x85:
                    throw new MiuraResponseException(this, "P2PE: Internal error, contact Miura Systems - this is very bad");
                default:
                    throw new MiuraResponseException(this, "Unknown error");

            }

        }

        // Reached only with bit 7 clear. For example, 0x06 sets statusBit1 and statusBit2 and
        // clears statusBit0.
        this.statusBit0 = (status & 0x01) == 0x01;
        this.statusBit1 = (status & 0x02) == 0x02;
        this.statusBit2 = (status & 0x04) == 0x04;

    }


    public static MiuraResponseP2PEStatus wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseP2PEStatus(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, P2peStatusTlv.TAG };
    }
    
}
