/*
 * Pads a string with character c on the left or right up to length l; strings already l or longer
 * are returned unchanged, never truncated.
 */
package es.ralbevio.pagomovil.util;

public class StringPadding
{
  public static final String padLeft(String s, int l, char c)
  {
    final StringBuffer z = new StringBuffer(s);
    while (z.length() < l)
    {
      z.insert(0, c);
    }
    return z.toString();
  }

  public static final String padRight(String s, int l, char c)
  {
    final StringBuffer z = new StringBuffer(s);
    while (z.length() < l)
    {
      z.append(c);
    }
    return z.toString();
  }
}
