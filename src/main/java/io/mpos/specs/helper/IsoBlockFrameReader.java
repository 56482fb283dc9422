package io.mpos.specs.helper;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Cuts ISO/IEC 7816-3 T=1 blocks (NAD PCB LEN INF LRC) out of bytes that arrive in pieces.
 */
public class IsoBlockFrameReader {

    private byte[] pending = new byte[0];
    private final ArrayDeque<IsoBlockFrame> frames = new ArrayDeque<>();

    /**
     * Adds the bytes and queues every block they complete. A block whose LRC does not match is
     * dropped.
     *
     * @throws IllegalArgumentException after the other blocks are queued, if a block was dropped
     */
    public void process(byte[] bytes) {
        byte[] all = Arrays.copyOf(pending, pending.length + bytes.length);
        System.arraycopy(bytes, 0, all, pending.length, bytes.length);
        int pos = 0;
        int dropped = 0;
        while (all.length - pos >= 4 && all.length - pos >= 4 + (all[pos + 2] & 0xFF)) {
            int end = pos + 3 + (all[pos + 2] & 0xFF);
            byte lrc = 0;
            for (int i = pos; i < end; i++) lrc ^= all[i];
            if (lrc == all[end]) {
                frames.add(IsoBlockFrame.createUnsafeIsoBlockFrame(all[pos], all[pos + 1], Arrays.copyOfRange(all, pos + 3, end)));
            } else {
                dropped++;
            }
            pos = end + 1;
        }
        pending = Arrays.copyOfRange(all, pos, all.length);
        if (dropped > 0) throw new IllegalArgumentException(dropped + " block(s) with a wrong LRC dropped");
    }

    public boolean hasCompleteFrame() {
        return !frames.isEmpty();
    }

    /** The oldest complete block, or null. */
    public IsoBlockFrame getNextFrame() {
        return frames.poll();
    }
}
