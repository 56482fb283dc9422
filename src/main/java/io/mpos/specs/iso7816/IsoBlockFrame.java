package io.mpos.specs.iso7816;

/**
 * A block of the ISO/IEC 7816-3 T=1 protocol: NAD (node address), PCB (protocol control byte),
 * LEN, the INF field and the LRC (exclusive-or of all bytes before it).
 */
public class IsoBlockFrame {

    private final byte nad, pcb;
    private final byte[] inf;

    private IsoBlockFrame(byte nad, byte pcb, byte[] inf) {
        this.nad = nad;
        this.pcb = pcb;
        this.inf = inf;
    }

    /**
     * A frame from its fields, without checking that INF fits LEN (at most 254 bytes), as needed
     * for the INF of chained blocks joined together.
     */
    public static IsoBlockFrame createUnsafeIsoBlockFrame(byte nad, byte pcb, byte[] inf) {
        return new IsoBlockFrame(nad, pcb, inf);
    }

    public byte getNad() {
        return nad;
    }

    public byte getPcb() {
        return pcb;
    }

    public byte[] getInf() {
        return inf;
    }

    /** NAD, PCB, LEN, INF and the LRC over them. */
    public byte[] serialize() {
        byte[] block = new byte[inf.length + 4];
        block[0] = nad;
        block[1] = pcb;
        block[2] = (byte) inf.length;
        System.arraycopy(inf, 0, block, 3, inf.length);
        for (int i = 0; i < block.length - 1; i++) block[block.length - 1] ^= block[i];
        return block;
    }
}
