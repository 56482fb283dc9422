/*
 * Derives separate inbound and outbound reader states from the P2PE status byte, and never throws
 * for its error bit. If bit 7 is set, both states become CERTIFICATE_ERROR. Otherwise, bit 0 moves
 * both to AWAITING_KEYS, bit 1 makes outbound READY and bit 2 makes inbound READY. Bits not
 * covered leave the starting NOT_INITIALIZED.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.P2peStatusTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

/**
 * @hide
 */
public class MiuraResponseP2PEStatus2 extends MiuraResponse {

    private ReaderState outboundStatus;
    private ReaderState inboundStatus;

    private MiuraResponseP2PEStatus2(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        P2peStatusTlv tlv = P2peStatusTlv.fromTlv(getPrimitive(P2peStatusTlv.TAG));
        byte status = tlv.getStatus();

        this.outboundStatus = ReaderState.NOT_INITIALIZED;
        this.inboundStatus = ReaderState.NOT_INITIALIZED;

        if ((status & (byte)0x80) == (byte)0x80) {

            this.inboundStatus = ReaderState.CERTIFICATE_ERROR;
            this.outboundStatus = ReaderState.CERTIFICATE_ERROR;

        } else {


            // Zero only repeats the starting NOT_INITIALIZED state set just above.
            if (status == 0x00) {

                this.inboundStatus = ReaderState.NOT_INITIALIZED;
                this.outboundStatus = ReaderState.NOT_INITIALIZED;

            } else if ((status & (byte) 0x01) == (byte) 0x01) {

                this.inboundStatus = ReaderState.AWAITING_KEYS;
                this.outboundStatus = ReaderState.AWAITING_KEYS;

            }

            // These checks run after the bit 0 branch, so READY overrides AWAITING_KEYS. For
            // example, 0x03 gives outbound READY and inbound AWAITING_KEYS. 0x04 gives inbound
            // READY, while outbound stays NOT_INITIALIZED because bit 0 is clear.
            if ((status & (byte) 0x02) == (byte) 0x02) {
                this.outboundStatus = ReaderState.READY;
            }

            if ((status & (byte) 0x04) == (byte) 0x04) {
                this.inboundStatus = ReaderState.READY;
            }

        }

    }


    public static MiuraResponseP2PEStatus2 wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseP2PEStatus2(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, P2peStatusTlv.TAG };
    }

    public ReaderState getInboundStatus() {
        return inboundStatus;
    }

    public ReaderState getOutboundStatus() {
        return outboundStatus;
    }
}
