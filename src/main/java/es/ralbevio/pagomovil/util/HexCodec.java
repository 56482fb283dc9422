/*
 * Converts between byte arrays and uppercase hex strings with two characters per byte and no
 * separators. toHexString looks up each byte's high and low nibble in a table; fromHexString reads
 * character pairs through hexValue, which throws IllegalArgumentException for any non-hex
 * character.
 */
package es.ralbevio.pagomovil.util;

public abstract class HexCodec
{
  private static final char [] hexChars = {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  public static final String toHexString(byte [] b)
  {
    final char [] h = new char[b.length*2];
    int j = 0;
    for (int i = 0; i < b.length; i++)
    {
      // & 0xFF lifts negative bytes to 0..255 before the shift: (byte)0xAB is -85, becomes 171,
      // and gives 'A' then 'B'.
      h[j++] = hexChars[(((int)b[i]) & 0xFF)>>4];
      h[j++] = hexChars[(((int)b[i]) & 0xFF)&0x0F];
    }
    return new String(h, 0, j);
  }

  public static boolean isHexDigit(char c)
  {
    final char i = Character.toUpperCase(c);
    return (i >= '0') && (i <= '9')
        || (i >= 'A') && (i <= 'F');
  }

  public static byte[] fromHexString(String s)
  {
    final char [] c = s.toUpperCase().toCharArray();
    // Odd-length input drops its last character: "ABC" yields the single byte 0xAB.
    final byte [] b = new byte[c.length/2];
    for (int i = 0, j = 0; i < b.length; i++)
    {
      b[i] = (byte)(hexValue(c[j++])*16 + hexValue(c[j++]));
    }
    return b;
  }

  public static int hexValue(char c)
  {
    if (!isHexDigit(c))
    {
      throw new IllegalArgumentException();
    }
    // Lowercase digits are accepted by isHexDigit, so evaluate the uppercase form
    final char u = Character.toUpperCase(c);
    return u > '9' ? 10 + (u - 'A') : u - '0';
  }
}
