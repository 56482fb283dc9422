package io.mpos.specs.helper;

import java.nio.charset.Charset;

/**
 * Conversions between text and bytes: ASCII, Windows-1252 and hex.
 */
public class EnDecodeHelper {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    public static byte[] toAscii(String text) {
        return text.getBytes(ASCII);
    }

    public static String fromAscii(byte[] bytes) {
        return new String(bytes, ASCII);
    }

    /** Encodes text for the reader's display, which uses the Windows-1252 code page. */
    public static byte[] toWindowsCP1252(String text) {
        return text.getBytes(Charset.forName("windows-1252"));
    }

    /** Parses hex text, with or without colons between the bytes, e.g. "30:38" or "a0000000041010". */
    public static byte[] toHex(String hex) {
        return ByteHelper.fromHexString(hex);
    }

    /** Hex text with colons between the bytes, e.g. "30:38". */
    public static String fromHex(byte[] bytes) {
        return ByteHelper.toHexString(bytes).replace(' ', ':');
    }
}
