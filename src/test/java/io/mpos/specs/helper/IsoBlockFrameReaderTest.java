package io.mpos.specs.helper;

import io.mpos.specs.iso7816.IsoBlockFrame;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IsoBlockFrameReaderTest {

    // NAD 01, PCB 40, LEN 02, INF 90 00, LRC 01^40^02^90^00 = D3
    private static final byte[] FRAME = {0x01, 0x40, 0x02, (byte) 0x90, 0x00, (byte) 0xD3};

    @Test
    public void frameIsReassembledFromTwoReads() {
        IsoBlockFrameReader reader = new IsoBlockFrameReader();

        reader.process(new byte[]{0x01, 0x40, 0x02});
        assertFalse(reader.hasCompleteFrame());
        reader.process(new byte[]{(byte) 0x90, 0x00, (byte) 0xD3});

        IsoBlockFrame frame = reader.getNextFrame();
        assertEquals(0x40, frame.getPcb());
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, frame.getInf());
    }

    @Test
    public void frameWithWrongLrcIsRefused() {
        IsoBlockFrameReader reader = new IsoBlockFrameReader();
        byte[] bad = FRAME.clone();
        bad[5] = 0x00;

        try {
            reader.process(bad);
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(reader.hasCompleteFrame());
        }
        reader.process(FRAME);
        assertTrue(reader.hasCompleteFrame());
    }
}
