/*
 * Computes a 16-bit CRC bit by bit, most significant bit first, with polynomial 0x1021 and a zero
 * start unless seeded. Bytes go in through update or updateByte, and getCrc masks off the bits
 * that the shifts push above 16.
 */
package es.ralbevio.pagomovil.pinpad;

public class Crc16 {
	private static final int POLYNOMIAL = 0x1021;

	private int crc;

	public Crc16() {
		reset();
	}

	public Crc16(int crc) {
		setCrc(crc);
	}

	public void reset() {
		crc = 0;
	}

	public void setCrc(int crc16) {
		crc = crc16;
	}

	public void update(byte[] str) {
		update(str, 0, str.length);
	}

	public void update(byte[] str, int idx, int len) {
		for (int i = 0; i < len; i++) {
			updateByte(((int) str[idx]) & 0xff);

			idx++;
		}
	}

	public int getCrc() {
		return crc & 0xffff;
	}

	public void updateByte(int b) {
		for (int i = 0; i < 8; i++) {
			boolean bit = ((b >> (7 - i) & 1) == 1);
			boolean topBit = ((crc >> 15 & 1) == 1);
			crc = crc << 1;
			if (topBit ^ bit)
				crc = crc ^ POLYNOMIAL;
		}
	}
}
