package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A BER-TLV data object (ISO/IEC 8825-1 as profiled by EMV Book 3, Annex B): a tag of one or
 * more bytes, a length in short or long form, and a value that is either raw bytes
 * ({@link PrimitiveTlv}) or further objects ({@link ConstructedTlv}).
 */
public abstract class TlvObject {

    private final byte[] tagBytes;

    protected TlvObject(byte[] tagBytes) {
        this.tagBytes = tagBytes;
    }

    public byte[] getTagBytes() {
        return tagBytes;
    }

    public boolean hasThisTag(byte[] tag) {
        return Arrays.equals(tagBytes, tag);
    }

    public boolean isConstructed() {
        return this instanceof ConstructedTlv;
    }

    /** The bytes of the value field. */
    protected abstract byte[] getValueField();

    /** Tag, length (one byte below 128, else 0x81..0x84 and the length bytes) and value. */
    public byte[] serialize() {
        byte[] value = getValueField();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tagBytes, 0, tagBytes.length);
        if (value.length >= 0x80) {
            byte[] length = ByteHelper.intToStrippedByteArray(value.length);
            out.write(0x80 | length.length);
            out.write(length, 0, length.length);
        } else {
            out.write(value.length);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /**
     * Parses the data object at the start of data; bytes after it are ignored.
     *
     * @throws IllegalArgumentException if a length runs past the data
     */
    public static TlvObject deserialize(byte[] data) {
        return parse(data, new int[]{0});
    }

    /** Parses one data object at pos[0] and moves pos[0] past it. */
    static TlvObject parse(byte[] data, int[] pos) {
        int start = pos[0];
        // low five bits all set: more tag bytes follow, each with bit 8 set except the last
        if ((data[pos[0]++] & 0x1F) == 0x1F) {
            while ((data[pos[0]++] & 0x80) != 0) ;
        }
        byte[] tag = Arrays.copyOfRange(data, start, pos[0]);
        int length = data[pos[0]++] & 0xFF;
        if (length >= 0x80) {
            int count = length & 0x7F;
            length = 0;
            while (count-- > 0) length = (length << 8) | (data[pos[0]++] & 0xFF);
        }
        int end = pos[0] + length;
        if (length < 0 || end > data.length) {
            throw new IllegalArgumentException("Length of tag " + ByteHelper.toHexString(tag) + " exceeds the data");
        }
        if ((tag[0] & 0x20) == 0) {
            pos[0] = end;
            return new PrimitiveTlv(tag, Arrays.copyOfRange(data, end - length, end));
        }
        ConstructedTlv constructed = new ConstructedTlv(tag);
        while (pos[0] < end) constructed.addItem(parse(data, pos));
        if (pos[0] != end) {
            throw new IllegalArgumentException("Items of tag " + ByteHelper.toHexString(tag) + " exceed its length");
        }
        return constructed;
    }
}
