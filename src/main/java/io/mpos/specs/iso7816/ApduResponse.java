package io.mpos.specs.iso7816;

import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A response APDU (ISO/IEC 7816-4): the data, then the status bytes SW1 and SW2.
 */
public class ApduResponse {

    /** The status code of SW1 SW2 = 90 00, normal processing. */
    public static final int SW_CODE_OK = 0x9000;

    private final byte sw1, sw2;
    private final byte[] data;

    protected ApduResponse(byte sw1, byte sw2, byte[] data) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.data = data;
    }

    /**
     * The last two bytes are SW1 and SW2, the bytes before them the data.
     *
     * @throws IllegalArgumentException if there are fewer than two bytes
     */
    public static ApduResponse deserialize(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response APDU needs at least SW1 and SW2");
        }
        int n = bytes.length;
        return new ApduResponse(bytes[n - 2], bytes[n - 1], Arrays.copyOf(bytes, n - 2));
    }

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The status as one number: {@link #SW_CODE_OK} for 90 00, otherwise SW2, which under SW1 9F
     * numbers the reader's error (e.g. 0x41 for 9F 41).
     */
    public int getSWCode() {
        return sw1 == (byte) 0x90 && sw2 == 0 ? SW_CODE_OK : sw2 & 0xFF;
    }

    public byte[] serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(sw1);
        out.write(sw2);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "ApduResponse{sw=" + ByteHelper.toHexString(new byte[]{sw1, sw2}) + ", data=" + ByteHelper.toHexShortString(data) + '}';
    }
}
