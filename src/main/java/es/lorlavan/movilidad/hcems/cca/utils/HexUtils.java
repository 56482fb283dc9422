/*
 * Converts between byte arrays, hex strings and numbers for the rest of the program.
 * byteArrayToHexString and hexToByteArray convert in opposite directions, and
 * completeHexWithZeroForPairLength pads an odd-length string so that hexToByteArray accepts it.
 * getHexBlockByNumber cuts fixed-size blocks out of a hex string by index. getOddParity reads a
 * static table that getOddparityhextable builds on first use and then shares with every later
 * call. Odd lengths, out-of-range blocks and unparsable numbers are logged under TAG and become an
 * empty array or null rather than an exception.
 */
package es.lorlavan.movilidad.hcems.cca.utils;

import android.util.Log;

import java.util.HashMap;

public class HexUtils {

    private final static String TAG = HexUtils.class.getName();

    /**
     * Holds nothing until getOddparityhextable's first call fills it; after that the same map
     * object is returned and shared.
     */
    private static HashMap<String, String> oddParityHexTable = null;

    /**
     * Cambia un array de bytes a un String en formato hexadecimal.
     *
     * @param rawBytes cadena de bytes binaria.
     *
     * @return cadena hexadecimal.
     */
    public static String byteArrayToHexString(byte[] rawBytes) {
        // Output has exactly two lowercase characters per input byte, high nibble first; an empty
        // array gives an empty string.
        StringBuffer hexBuffer = new StringBuffer();

        // The shift widens the byte to a signed int, so a negative byte such as 0xA5 (-91) is
        // sign-extended; masking with 0xF after >>> 4 keeps only the four wanted bits, here 10,
        // which is written as 'a'.
        for (int cont = 0; cont < rawBytes.length; cont++) {

            // cl mas significativo
            int clWord = (rawBytes[cont] >>> 4) & 0xF;

            // Runs twice per byte: the first pass writes the high nibble computed above, and the
            // body's last statement then loads the low nibble for the second pass. The value left
            // after the second pass is not used.
            for (int cont2 = 0; cont2 < 2; cont2++) {
                // After masking, clWord is 0..15, so this branch writes digits 0–9 and the else
                // maps 10–15 to 'a'–'f' by offset from 'a'.
                if ((clWord >= 0) && (clWord <= 9)) {
                    

                    char value = (char) ('0'+clWord);
                    hexBuffer.append(value);
                } 
                else {
                    char value = (char) ('a' + (clWord - 10));
                    hexBuffer.append(value);
                }

                /* clWord menos significativo */
                clWord = rawBytes[cont] & 0xF;
            }

        }

        return hexBuffer.toString();
    }

    /**
     * Cambia un String en formato hexadecimal a un array de bytes.
     *
     * @param pHex cadena hexadecimal.
     * @return cadena de bytes binaria, vacía si la longitud es impar.
     */
    public static byte[] hexToByteArray(String pHex) {
        // Character.digit with radix 16 reads both upper- and lowercase digits. An odd length is
        // rejected rather than padded, so callers that need padding call
        // completeHexWithZeroForPairLength first.
        int length = pHex.length();
       
        byte[] raw;
        if (length % 2 == 0) {
        	raw = new byte[length / 2];
            for (int i = 0; i < length; i += 2) {
                // Each pair becomes the high digit times 16 plus the low digit, narrowed to a
                // signed byte: "A5" gives (10 << 4) + 5 = 165, stored as -91.
                raw[i / 2] = (byte) ((Character.digit(pHex.charAt(i), 16) << 4)
                        + Character.digit(pHex.charAt(i + 1), 16));
            }        	
        } else {
        	// An odd length such as "abc" is logged and gives a zero-length array, not null.
        	Log.e(TAG, "La longitud del String no es correcta -> No se puede realizar la conversión");
        	raw = new byte[0];
        }
        return raw;
    }

    /**
     * Si la longitud de <code>pHex<code> es impar se rellena por la izquierda con 0
     *
     * @param pHex cadena hexadecimal
     *
     * @return cadena hexadecimal
     */
    public static String completeHexWithZeroForPairLength(String pHex) {
        // A remainder of 1 means the length is odd: "abc" becomes "0abc", which has the same
        // numeric value, and even-length input is returned unchanged.
        int pairLength = pHex.length() % 2;
        if (pairLength != 0) {
            pHex = "0" + pHex;
        }
        return pHex;
    }

    /**
     * @param pHex cadena en hexadecimal
     * @param pBlockNumber número de bloque
     * @param pBlockSize tamaño de bloque
     *
     * @return cadena hexadecimal delimitada por los valores
     */
    public static String getHexBlockByNumber(String pHex, int pBlockNumber, int pBlockSize) {

        // Blocks are numbered from 0 and are pBlockSize bytes long, each byte taking
        // Comun.CHARACTERS_FOR_BYTE characters, so end minus start is always one block's worth of
        // characters and block n starts where block n-1 ends.
        int start = Comun.CHARACTERS_FOR_BYTE * (pBlockSize * pBlockNumber);
        int end = Comun.CHARACTERS_FOR_BYTE * ((pBlockNumber + 1) * pBlockSize);

        String hexBlock = null;
        try {
            // substring throws when end passes the string length or start is negative; the catch
            // logs this and the method returns null. A null pHex raises NullPointerException,
            // which this catch does not handle.
            hexBlock = pHex.substring(start, end);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException: " + pHex + " INDEX: " + pBlockNumber);
        }

        return hexBlock;
    }

    /**
     * Devuelve el byte hexadecimal con paridad impar, o el propio valor si no está en la tabla.
     */
    public static String getOddParity(String pHexValue) {

        String oddParity;

        // Null input gives null, and a table key gives its mapped value. Any other string comes
        // back unchanged, including lowercase spellings such as "0a", because the lookup is
        // case-sensitive and the keys use uppercase letters.
        if (pHexValue != null) {
            oddParity = getOddparityhextable().get(pHexValue);
            if (oddParity == null) {
                oddParity = pHexValue;
            }
        } else {
            oddParity = null;
        }

        return oddParity;
    }

    /**
     * Tabla de bytes hexadecimales con paridad par y su equivalente con paridad impar.
     */
    public static HashMap<String, String> getOddparityhextable() {

        // The table is built only on the first call. Every later call returns the same mutable
        // instance, so a change made by one caller is seen by all.
        if (oddParityHexTable == null) {

            oddParityHexTable = new HashMap<String, String>();

            // The table has 128 entries, eight for each leading hex digit 0 to F, and each value
            // differs from its key only in the last digit, for example "00" to "01" and "0F" to
            // "0E".
            oddParityHexTable.put("00", "01");
            oddParityHexTable.put("03", "02");
            oddParityHexTable.put("05", "04");
            oddParityHexTable.put("06", "07");
            oddParityHexTable.put("09", "08");
            oddParityHexTable.put("0A", "0B");
            oddParityHexTable.put("0C", "0D");
            oddParityHexTable.put("0F", "0E");

            oddParityHexTable.put("11", "10");
            oddParityHexTable.put("12", "13");
            oddParityHexTable.put("14", "15");
            oddParityHexTable.put("17", "16");
            oddParityHexTable.put("18", "19");
            oddParityHexTable.put("1B", "1A");
            oddParityHexTable.put("1D", "1C");
            oddParityHexTable.put("1E", "1F");

            oddParityHexTable.put("21", "20");
            oddParityHexTable.put("22", "23");
            oddParityHexTable.put("24", "25");
            oddParityHexTable.put("27", "26");
            oddParityHexTable.put("28", "29");
            oddParityHexTable.put("2B", "2A");
            oddParityHexTable.put("2D", "2C");
            oddParityHexTable.put("2E", "2F");

            oddParityHexTable.put("30", "31");
            oddParityHexTable.put("33", "32");
            oddParityHexTable.put("35", "34");
            oddParityHexTable.put("36", "37");
            oddParityHexTable.put("39", "38");
            oddParityHexTable.put("3A", "3B");
            oddParityHexTable.put("3C", "3D");
            oddParityHexTable.put("3F", "3E");

            oddParityHexTable.put("41", "40");
            oddParityHexTable.put("42", "43");
            oddParityHexTable.put("44", "45");
            oddParityHexTable.put("47", "46");
            oddParityHexTable.put("48", "49");
            oddParityHexTable.put("4B", "4A");
            oddParityHexTable.put("4D", "4C");
            oddParityHexTable.put("4E", "4F");

            oddParityHexTable.put("50", "51");
            oddParityHexTable.put("53", "52");
            oddParityHexTable.put("55", "54");
            oddParityHexTable.put("56", "57");
            oddParityHexTable.put("59", "58");
            oddParityHexTable.put("5A", "5B");
            oddParityHexTable.put("5C", "5D");
            oddParityHexTable.put("5F", "5E");

            oddParityHexTable.put("60", "61");
            oddParityHexTable.put("63", "62");
            oddParityHexTable.put("65", "64");
            oddParityHexTable.put("66", "67");
            oddParityHexTable.put("69", "68");
            oddParityHexTable.put("6A", "6B");
            oddParityHexTable.put("6C", "6D");
            oddParityHexTable.put("6F", "6E");

            oddParityHexTable.put("71", "70");
            oddParityHexTable.put("72", "73");
            oddParityHexTable.put("74", "75");
            oddParityHexTable.put("77", "76");
            oddParityHexTable.put("78", "79");
            oddParityHexTable.put("7B", "7A");
            oddParityHexTable.put("7D", "7C");
            oddParityHexTable.put("7E", "7F");

            oddParityHexTable.put("81", "80");
            oddParityHexTable.put("82", "83");
            oddParityHexTable.put("84", "85");
            oddParityHexTable.put("87", "86");
            oddParityHexTable.put("88", "89");
            oddParityHexTable.put("8B", "8A");
            oddParityHexTable.put("8D", "8C");
            oddParityHexTable.put("8E", "8F");

            oddParityHexTable.put("90", "91");
            oddParityHexTable.put("93", "92");
            oddParityHexTable.put("95", "94");
            oddParityHexTable.put("96", "97");
            oddParityHexTable.put("99", "98");
            oddParityHexTable.put("9A", "9B");
            oddParityHexTable.put("9C", "9D");
            oddParityHexTable.put("9F", "9E");

            oddParityHexTable.put("A0", "A1");
            oddParityHexTable.put("A3", "A2");
            oddParityHexTable.put("A5", "A4");
            oddParityHexTable.put("A6", "A7");
            oddParityHexTable.put("A9", "A8");
            oddParityHexTable.put("AA", "AB");
            oddParityHexTable.put("AC", "AD");
            oddParityHexTable.put("AF", "AE");

            oddParityHexTable.put("B1", "B0");
            oddParityHexTable.put("B2", "B3");
            oddParityHexTable.put("B4", "B5");
            oddParityHexTable.put("B7", "B6");
            oddParityHexTable.put("B8", "B9");
            oddParityHexTable.put("BB", "BA");
            oddParityHexTable.put("BD", "BC");
            oddParityHexTable.put("BE", "BF");

            oddParityHexTable.put("C0", "C1");
            oddParityHexTable.put("C3", "C2");
            oddParityHexTable.put("C5", "C4");
            oddParityHexTable.put("C6", "C7");
            oddParityHexTable.put("C9", "C8");
            oddParityHexTable.put("CA", "CB");
            oddParityHexTable.put("CC", "CD");
            oddParityHexTable.put("CF", "CE");

            oddParityHexTable.put("D1", "D0");
            oddParityHexTable.put("D2", "D3");
            oddParityHexTable.put("D4", "D5");
            oddParityHexTable.put("D7", "D6");
            oddParityHexTable.put("D8", "D9");
            oddParityHexTable.put("DB", "DA");
            oddParityHexTable.put("DD", "DC");
            oddParityHexTable.put("DE", "DF");

            oddParityHexTable.put("E1", "E0");
            oddParityHexTable.put("E2", "E3");
            oddParityHexTable.put("E4", "E5");
            oddParityHexTable.put("E7", "E6");
            oddParityHexTable.put("E8", "E9");
            oddParityHexTable.put("EB", "EA");
            oddParityHexTable.put("ED", "EC");
            oddParityHexTable.put("EE", "EF");

            oddParityHexTable.put("F0", "F1");
            oddParityHexTable.put("F3", "F2");
            oddParityHexTable.put("F5", "F4");
            oddParityHexTable.put("F6", "F7");
            oddParityHexTable.put("F9", "F8");
            oddParityHexTable.put("FA", "FB");
            oddParityHexTable.put("FC", "FD");
            oddParityHexTable.put("FF", "FE");

        }

        return oddParityHexTable;
    }

    /**
     * Convierte una cadena hexadecimal a Long; devuelve null si no es válida.
     */
    public static Long hexToLong(String pValue) {

        Long hexToLong = null;

        // Long.parseLong with radix 16 accepts either letter case and a leading sign: "ff" gives
        // 255 and "-1" gives -1. Null input, non-hex characters or values above Long.MAX_VALUE
        // such as "FFFFFFFFFFFFFFFF" throw NumberFormatException, which is logged and leaves the
        // result null.
        try {
            hexToLong = Long.parseLong(pValue, 16);
        } catch (NumberFormatException e) {
            Log.e(TAG, "hexToLong: NumberFormatException -> " + pValue);
        }

        return hexToLong;

    }

}
