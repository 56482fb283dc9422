/*
 * Checks the Miura battery-status messages in both directions. The request must serialize to a
 * fixed frame. A response frame fed to IsoBlockFrameReader must parse into a
 * MiuraResponseBatteryStatus with its charging flag, charge percentage and status word.
 */
package io.mpos.accessories.miura.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.mpos.accessories.miura.messages.apdu.MiuraRequestBatteryStatus;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.IsoBlockFrameReader;

import org.junit.Test;

public class MiuraMessageTest {

    /**
     * build() followed by serialize() gives the bytes sent to the reader, which are compared byte
     * for byte with the hex string.
     */
    @Test
    public void requestIsFramedForTheReader() {
        // NAD 01, PCB 00, LEN 04, APDU D0 62 00 00, LRC
        assertArrayEquals(ByteHelper.fromHexString("010004D0620000B7"), new MiuraRequestBatteryStatus(false).build().serialize());
    }

    @Test
    public void responseFrameParsesIntoItsResponseClass() throws Exception {
        // E1 { DFA209 = 01 (charging), DFA20A = 0x50 (80 %) } 90 00, arriving in two pieces
        byte[] frame = ByteHelper.fromHexString("01000EE10ADFA2090101DFA20A0150900026");
        // The reader keeps its state between process calls, so it must hold the incomplete first
        // piece of 7 bytes until the rest arrives.
        IsoBlockFrameReader reader = new IsoBlockFrameReader();
        reader.process(java.util.Arrays.copyOf(frame, 7));
        reader.process(java.util.Arrays.copyOfRange(frame, 7, frame.length));

        // getNextFrame is read only after both pieces have been processed. parseMagic picks the
        // response out of the frame, and wrap views it as the battery-status type.
        MiuraResponseBatteryStatus status = MiuraResponseBatteryStatus.wrap(MiuraResponse.parseMagic(reader.getNextFrame()));

        assertEquals(1, status.getBatteryStatus());
        assertEquals(80, status.getBatteryCharge());
        assertEquals(MiuraResponse.SW_CODE_OK, status.getSWCode());
    }
}
