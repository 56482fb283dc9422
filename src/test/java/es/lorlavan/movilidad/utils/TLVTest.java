/*
 * Builds a constructed TLV with two children, packs it, parses the bytes back and checks the tag
 * and the children. It then checks that packing the parsed tree again reproduces the same bytes.
 */
package es.lorlavan.movilidad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TLVTest {

	@Test
	public void constructedTlvPacksAndParsesBack() {
		// 200 bytes is more than 127, so the length cannot use the one-byte short form. 200 is
		// 0xC8, which gives 0x81 0xC8.
		byte[] longValue = new byte[200];
		for (int i = 0; i < longValue.length; i++) {
			longValue[i] = (byte) i;
		}
		TLV template = new TLV(0x70);
		template.addTlv(new TLV(0x9F02, new byte[] { 0x00, 0x00, 0x00, 0x00, 0x12, 0x34 }));
		template.addTlv(new TLV(0x5A, longValue));

		byte[] packed = template.pack();
		// 0x5A with 200 bytes needs the long form 0x81 0xC8
		assertEquals(0x70, packed[0] & 0xFF);
		assertEquals(0x81, packed[1] & 0xFF);

		TLV parsed = new TLV();
		parsed.parse(packed);
		assertTrue(parsed.isConstructed());
		assertEquals(0x70, parsed.getTagValue());
		TLV amount = parsed.getSubTLV(0x9F02).get(0);
		assertArrayEquals(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x12, 0x34 }, amount.getValue());
		assertArrayEquals(longValue, parsed.getSubTLV(0x5A).get(0).getValue());
		// The parsed tree must pack again byte for byte, so parsing keeps the child order and the
		// length encodings.
		assertArrayEquals(packed, parsed.pack());
	}
}
