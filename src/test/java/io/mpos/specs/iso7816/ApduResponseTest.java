package io.mpos.specs.iso7816;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ApduResponseTest {

    @Test
    public void statusWordsAreTheLastTwoBytes() {
        ApduResponse response = ApduResponse.deserialize(new byte[]{0x01, 0x02, (byte) 0x9F, 0x41});

        assertEquals((byte) 0x9F, response.getSw1());
        assertEquals(0x41, response.getSw2());
        assertArrayEquals(new byte[]{0x01, 0x02}, response.getData());
        assertEquals(0x41, response.getSWCode());
        assertEquals(ApduResponse.SW_CODE_OK, ApduResponse.deserialize(new byte[]{(byte) 0x90, 0x00}).getSWCode());
    }
}
