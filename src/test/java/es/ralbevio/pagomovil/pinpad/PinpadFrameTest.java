/*
 * Checks the frame layout that Message2 builds and parses, and the CRC that Crc16 computes.
 */
package es.ralbevio.pagomovil.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinpadFrameTest {

	@Test
	public void messageHeaderCarriesIdAndTotalLength() {
		Message2 message = new Message2(Message2.CMD_2000, "0123456789AB");
		// The frame is the 4-digit id 2000, then 0020, which is 20, the total frame length: 4 + 4
		// + 12 data characters, followed by the data.
		assertEquals("200000200123456789AB", new String(message.getRaw(), StandardCharsets.US_ASCII));

		Message2 parsed = Message2.parse(message.getRawCopy());
		assertEquals(2000, parsed.getId());
		assertEquals("0123456789AB", parsed.getDataAsString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void parseRejectsFrameWhoseLengthDigitsDisagree() {
		// The length digits say 0021, but the frame holds only 11 characters, so parse must throw.
		Message2.parse("20000021ABC".getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void crcIsCcittMsbFirstFromZero() {
		Crc16 crc = new Crc16();
		crc.update("123456789".getBytes(StandardCharsets.US_ASCII));
		// 0x31C3 is the CRC-16 of "123456789" with polynomial 0x1021, initial value 0 and no bit
		// reflection.
		assertEquals(0x31C3, crc.getCrc());
		crc.reset();
		// Offset 1 and length 1 must feed only 0x31 and skip the bytes around it. The result must
		// then equal a fresh CRC fed by updateByte(0x31), which also shows that reset returns to
		// the zero start.
		crc.update(new byte[] { 0x00, 0x31, 0x32 }, 1, 1);
		Crc16 single = new Crc16();
		single.updateByte(0x31);
		assertEquals(single.getCrc(), crc.getCrc());
	}
}
