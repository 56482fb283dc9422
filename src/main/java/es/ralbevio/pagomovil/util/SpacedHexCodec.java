package es.ralbevio.pagomovil.util;

/**
 * Utility class to encode and decode byte strings in hex format.
 * Each byte is encoded using two hexadecimal characters followed by a space
 */
public abstract class SpacedHexCodec {
  /**
   * Private constructor to avoid instantiation
   */
  private SpacedHexCodec() {
  }

  private static final char[] HEX_CHARS = {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

 /**
  * Encode a byte array to a hex string
  * @param raw Byte array data to encode
  * @return Hex string of 3*raw.length chars, each byte as two hex chars followed by a space
  * (for example "0A 1B 2C 3D ").
  */
  public static final String toSpacedHex(byte []raw) {
    return toSpacedHex(raw, 0, raw.length);
  }

  /**
   * Encode a subset of a byte array to a hex string
   * @param raw Byte array data to encode
   * @param raw_off Offset to access data byte array within raw
   * @param len Number of bytes to encode
   * @return Hex string of 3*len chars, each byte as two hex chars followed by a space
   * (for example "0A 1B 2C 3D ").
   */
  public static final String toSpacedHex(byte []raw, int raw_off, int len) {
    final char[] hex = new char[len * 3];
    for (int n = 0, d = 0; n < len; n++) {
      hex[d++] = HEX_CHARS[(raw[raw_off + n] >> 4 ) & 0xf];
      hex[d++] = HEX_CHARS[ (raw[raw_off + n]) & 0xf];
      hex[d++] = ' ';
    }
    return new String(hex);
  }

  /**
   * Convert a hex string to its byte array representation.
   * @param hex_str String of hex characters. Must be 2 * n e.g 20 character for 10 byte array, must not contain any blank
   * @return Byte array corresponding to the hex value
   */
  public static final byte[] fromSpacedHex(String hex_str) {
    return fromSpacedHex(hex_str.toCharArray());
  }

  /**
   * Convert a spaced hex string to its byte array representation
   * @param hex_str String of hex characters, optionally separated by space_char
   * @param space_char Character to omit
   * @return Byte array corresponding to the hex value
   */
  public static final byte[] fromSpacedHex(String hex_str, char space_char) {
    final char []c = hex_str.toCharArray();
    int j = 0;
    for (char tmp : c) {
      if (tmp != space_char) {
        c[j++] = tmp;
      }
    }
    return fromSpacedHex(c, 0, j);
  }

 /**
  * Convert a hex char array to its byte array representation.
  * @param src Hex characters, without separators
  * @return Byte array corresponding to the hex string
  * @throws IllegalArgumentException
  * If the source string has odd length or contains a non hex character
  */
  public static final byte[] fromSpacedHex(final char[] src) {
    return fromSpacedHex(src, 0, src.length);
  }

 /**
  * Convert a hex char array to its byte array representation.
  * @param src Hex characters, without separators
  * @param src_off Offset to access data from src
  * @param len Number of characters to convert, it can not be odd
  * @return Byte array corresponding to the hex string
  * @throws IllegalArgumentException
  * If the source string has odd length or contains a non hex character
  */
  public static final byte[] fromSpacedHex(final char[] src, int src_off, int len) {

    if ((len & 1) != 0) {
      throw new IllegalArgumentException("The argument 'len' can not be odd value");
    }

    byte[] dst = new byte[len / 2];

    for (int n = 0; n < len; n++) {
      int c = src[src_off + n];
      if ('0' <= c && c <= '9') {
        c -= '0';
      } else if ('A' <= c && c <= 'F') {
        c -= 'A';
        c += 10;
      } else if ('a' <= c && c <= 'f') {
        c -= 'a';
        c += 10;
      } else {
        throw new IllegalArgumentException("The argument 'src' can contains only HEX characters");
      }

      if ((n & 1) != 0) {
        dst[n / 2] += c;
      } else {
        dst[n / 2] = (byte)(c << 4);
      }
    }

    return dst;
  }
}
