/*
 * Builds a read APDU with instruction b0 for an offset and length checked at construction,
 * splitting the offset across P1, P2 and, for large offsets, one data byte.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.iso7816.ApduCommand;

public class MiuraRequestReadBinary extends MiuraRequestMessage {

    private int offset;
    private int length;

    public MiuraRequestReadBinary(int offset, int length) {
        // The cap of 0x7fffff keeps the top offset byte at most 0x7f, so OR-ing in the 0x80 marker
        // still fits one P1 byte.
        if (offset > 0x7fffff) {
            throw new IllegalArgumentException("offset must be <= "
                    + 0x7fffff);
        }

        // Length must lie in 0..0xfc (252), since it travels as a single byte.
        if (length > 0xfc) {
            throw new IllegalArgumentException("length must be <= " + 0xfc);
        }

        if (length < 0) {
            throw new IllegalArgumentException("length must be >= 0");
        }

        this.offset = offset;
        this.length = length;
    }

    @Override
    public ApduCommand buildCommand() {
        // Example: offset 0x1234 gives P1 0x12 and P2 0x34, with the length as the trailing byte;
        // offset 0x012345 gives P1 0x81, P2 0x23 and data {0x45}, and 0x7fff itself already takes
        // this second branch.
        if (this.offset < 0x7fff) {
            return command((byte) 0, (byte) 0xb0, (byte) (this.offset >> 8 & 0xff) , (byte) (this.offset & 0xff), (byte) length);
        } else {
            // large offsets: high bit of P1 set, lowest offset byte sent as data
            return command((byte) 0, (byte) 0xb0, (byte) ((byte) 0x80 | (byte) (this.offset >> 16 & 0xff)), (byte) (this.offset >> 8 & 0xff),
                    new byte[]{(byte) (this.offset & 0xff)}, (byte) this.length);
        }
    }
}
