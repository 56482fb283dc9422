package io.mpos.specs.helper;

import java.util.Arrays;

/**
 * Byte array helpers: searching, big-endian integer conversion and hex text.
 */
public class ByteHelper {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Index of the first occurrence of needle in haystack at or after from, or -1.
     */
    public static int find(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static int find(byte[] haystack, byte needle, int from) {
        return find(haystack, new byte[]{needle}, from);
    }

    /**
     * Parses hex text such as "9F02" or "9f 02" (spaces and colons are skipped).
     */
    public static byte[] fromHexString(String hex) {
        String digits = hex.replaceAll("[\\s:]", "");
        if (digits.length() % 2 != 0) throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** The low three bytes of value, big-endian. */
    public static byte[] intTo24BitArray(int value) {
        return new byte[]{(byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** value big-endian without its leading zero bytes (at least one byte), e.g. 0x9f02 gives 9F 02. */
    public static byte[] intToStrippedByteArray(int value) {
        byte[] full = {(byte) (value >>> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
        int start = 0;
        while (start < 3 && full[start] == 0) start++;
        return Arrays.copyOfRange(full, start, 4);
    }

    /** Reads up to four bytes as a big-endian unsigned number. */
    public static int to32BitInteger(byte[] bytes) {
        int result = 0;
        for (byte b : bytes) result = (result << 8) | (b & 0xFF);
        return result;
    }

    /** Lower-case hex digits without separators, e.g. "9f02". */
    public static String toHexShortString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        return sb.toString();
    }

    /** Upper-case hex bytes separated by spaces, e.g. "9F 02", for messages and logs. */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(sb.length() > 0 ? " " : "").append(toHexString(b));
        return sb.toString();
    }

    public static String toHexString(byte b) {
        return toHexShortString(new byte[]{b}).toUpperCase();
    }

    public static String toHexString(int value) {
        return toHexString(intToStrippedByteArray(value));
    }
}
