/*
 * Builds a short-length command APDU and serializes it. The four public constructors decide
 * whether data and Le are present, and all of them delegate to one private constructor. In that
 * constructor a null data or a null Le means the part is absent. serialize writes the header, then
 * Lc and the data, then Le.
 */
package io.mpos.specs.iso7816;

import java.io.ByteArrayOutputStream;

/**
 * A command APDU (ISO/IEC 7816-4) with short lengths: CLA INS P1 P2, then Lc and the data if
 * there is data, then Le if one is expected.
 */
public class ApduCommand {

    private final byte cla, ins, p1, p2;
    private final byte[] data;
    /**
     * The byte is boxed so that null can mean "no Le", because 0x00 is itself a valid Le byte.
     */
    private final Byte le;

    public ApduCommand(byte cla, byte ins, byte p1, byte p2) {
        this(cla, ins, p1, p2, null, null);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte le) {
        // The cast to Byte makes the call pick the private constructor. With a plain byte it would
        // resolve to the public byte[]-and-byte constructor, which is the one making this call.
        this(cla, ins, p1, p2, null, (Byte) le);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        this(cla, ins, p1, p2, data, null);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
        this(cla, ins, p1, p2, data, (Byte) le);
    }

    private ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, Byte le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data;
        this.le = le;
    }

    public byte[] serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        // Empty data is treated like null data, so no Lc is written. Five data bytes give Lc 05
        // followed by the data.
        if (data != null && data.length > 0) {
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le != null) out.write(le);
        return out.toByteArray();
    }
}
