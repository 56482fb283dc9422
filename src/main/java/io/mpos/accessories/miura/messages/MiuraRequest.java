package io.mpos.accessories.miura.messages;

import io.mpos.specs.iso7816.IsoBlockFrame;

/**
 * One command APDU to the reader, framed as an ISO/IEC 7816-3 T=1 block addressed to the reader.
 */
public class MiuraRequest {

    /** The node address of the reader. */
    private static final byte NAD_READER = 0x01;

    private final byte pcb;
    private final byte[] apdu;

    public MiuraRequest(byte pcb, byte[] apdu) {
        this.pcb = pcb;
        this.apdu = apdu;
    }

    public byte[] serialize() {
        return IsoBlockFrame.createUnsafeIsoBlockFrame(NAD_READER, pcb, apdu).serialize();
    }
}
