package com.td.taxi;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers for fixed-point and scaled-integer numbers, unsigned bytes, Windows-1252 text,
 * coordinate strings, time stamps and locking the screen orientation.
 */
public class ConversionUtils {

    /**
     * This is the total number of digits, integer and decimal together, that parseDecimal keeps.
     */
    private static final int MAX_DIGITS = 7;
    private static final int MAX_DECIMALS = 6;
    private static String LOG_TAG = "tools";
    /**
     * Index n holds 10^n, so any exponent used to index it must lie in 0 to 7.
     */
    private static final int[] POWERS_OF_TEN = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000};

    /**
     * Divide un número entero (numerator) entre 10, n veces (n=exponent).
     *
     * @param numerator el numerador
     * @param exponent  el valor del exponente usado para dividir (10^n)
     * @return el valor dado por la división.
     */
    public static double scaleDown(int numerator, int exponent) {
        double result = numerator;

        // This divides by 10 once per step rather than by 10^exponent in one go. An exponent of 0
        // or less returns numerator unchanged, and scaleDown(12345, 2) is 123.45.
        for (int i = 0; i < exponent; i++)
            result /= 10.0;

        return result;
    }

    /**
     * Convierte un long en formato fixed point en su correspondiente double.
     * Ejemplo:
     * (double) 90000000 --> 9.0d
     * (double) 92363687 --> 9.2363687d
     */
    public static double fixedPointToDouble(long fixed) {

        // There are seven implied decimals, the same factor that doubleToFixedPoint multiplies by.
        double result = fixed / 10000000.0;
        return result;
    }

    /**
     * Convierte un byte en el entero sin signo correspondiente. Útil para leer un byte de
     * un array de bytes y procesar su valor en enteros.
     *
     * @param b el byte a procesar.
     * @return un valor entero sin signo el byte considerado como "sin signo".
     */
    public static int unsignedByte(byte b) {
        // A negative byte keeps its low 7 bits and gains 128, the same as b & 0xFF. (byte) -16
        // gives 112 + 128 = 240, and the result is always 0 to 255.
        int i = b;
        if (i < 0) {
            i &= 0x007f;
            i += 0x0080;
        }
        return i;
    }

    /**
     * Convierte un double en un entero con una cantidad dada de dígitos decimales.
     * Los valores menores que 0.01 se devuelven como 0.
     *
     * @param value    el valor decimal
     * @param decimals el número de decimales que tendrá el valor entero.
     * @return el valor escalado (multiplicado por 10 exp decimals) y convertido a entero.
     */
    public static int toScaledInt(double value, int decimals) {

        int result = 0;

        // Values under 0.01, negatives included, give 0. The cast truncates, so 12.3456 with 2
        // decimals gives 1234. decimals must be 0 to 7.
        if (value >= 0.01)
            result = (int) (POWERS_OF_TEN[decimals] * value);

        return result;
    }

    /**
     * Convierte un String con un valor decimal en su correspondiente valor entero, pero
     * escalado en potencias de 10 tomando el punto decimal como referencia. El valor
     * "12.234567" con 6 decimales (exp = 6) devuelve el valor entero "12234567".
     * En caso de error devuelve 0.
     */
    public static int parseDecimal(String str, int exp, String format) {

        int result = 0;

        // A negative or too large exp is logged and treated as 6. This keeps MAX_DIGITS - exp at 1
        // or more.
        if (exp < 0 || exp > MAX_DECIMALS) {
            DebugLog.error(LOG_TAG, "ERROR en numero de decimales " + exp);
            exp = MAX_DECIMALS;
        }
        // format goes to String.replaceAll, so it is read as a regular expression. str and format
        // must not be null, because the catch below handles only NumberFormatException.
        try {

            // Damos por sentado que el decimal se representa con punto
            if (!format.equals("."))
                str = str.replaceAll(format, ".");

            // Obtenemos una tabla con las diferentes componentes de la cadena
            // al separar por punto.
            String[] strSplit = str.trim().split("\\.");
            // A string made only of dots splits into an empty array, and the result stays 0.
            if ((strSplit != null) && (strSplit.length > 0)) {

                // Una vez obtenido el vector con las componentes, quitamos los 0 iniciales antes de almacenar
                // si los huviera, por si el número viene con cero iniciales. Esto puede ocasionar en caso
                // de valor muy grande que el número de dígitos deseados se supere y sea necesario truncar
                int posIni = 0;
                int totalDigitos = strSplit[0].length();
                // 0x30 is the character '0'.
                while ((posIni < totalDigitos) && (strSplit[0].charAt(posIni) == 0x30)) {
                    posIni++;
                }

                // An integer part made only of zeros is left as it is and still parses as 0.
                if ((posIni > 0) && (posIni < totalDigitos)) {
                    strSplit[0] = strSplit[0].substring(posIni, totalDigitos);
                    totalDigitos = strSplit[0].length();
                }

                // Validamos que el valor no se escape de rango debido a un valor muy grande.
                int valorCompleto = parseIntLocale("0" + strSplit[0], format);
                // This is the smallest integer part that gets truncated for exp decimals: exp 6
                // gives 10 and exp 2 gives 100000.
                int limiteEnteros = (int) POWERS_OF_TEN[MAX_DIGITS - exp];
                // Truncation keeps the leading digits and drops the low ones. With exp 2 the
                // integer part may have at most 5 digits, so "123456.5" becomes 12345 and the
                // result is 1234550.
                if ((totalDigitos > MAX_DIGITS - exp) && ((valorCompleto >= limiteEnteros) || (valorCompleto == 0))) {
                    strSplit[0] = strSplit[0].substring(0, MAX_DIGITS - exp);
                    valorCompleto = parseIntLocale("0" + strSplit[0], format);
                    DebugLog.error(LOG_TAG, "ERROR valor demasiado grande truncado");
                }

                // En el caso que exp sea 0 el multiplicador es 1 y es como si
                // tan solo copiáramos los números enteros.
                result = valorCompleto * (int) POWERS_OF_TEN[exp];

                // Si venía con la componente decimal completamos con 0 si es preciso
                if (strSplit.length > 1 && strSplit[1].length() > 0) {
                    // The decimals are padded on the right with zeros and cut to exp digits, with
                    // no rounding. "3.5" with exp 3 adds 500, and "3.98765" with exp 2 adds 98.
                    // With exp 0 the substring is empty, and "0" adds nothing.
                    result += parseIntLocale("0" + (strSplit[1] + "000000").substring(0, exp), format);
                }
            }
        } catch (NumberFormatException ex) {
            DebugLog.error(LOG_TAG, "ERROR en formato de numero introducido");
        }
        return result;
    }

    /**
     * Convierte una cadena en entero sustituyendo el separador decimal indicado por punto.
     * Devuelve 0 si la cadena no es un entero válido.
     */
    private static int parseIntLocale(String str, String format) {

        int result = 0;

        // Si venía con decimales, remplazamos el decimal por el punto, ejemplo: 5,234 --> 5.234
        if (!format.equals("."))
            str = str.replaceAll(format, ".");

        try {
            // Any text that is not a plain integer, including one with a decimal point, is logged
            // and gives 0.
            result = Integer.valueOf(str);
        } catch (NumberFormatException nfe) {
            DebugLog.error(LOG_TAG, "myAtoi2() NumberFormatException: " + nfe + " str=" + str);
        }
        return result;
    }

    /**
     * Convierte dos bytes sin signo a un entero long
     *
     * @param hi el byte más significativo (hi). Se considera sin signo.
     * @param lo el byte menos significativo (lo). Se considera sin signo.
     * @return el entero long sin signo correspondiente.
     */
    public static long unsignedPairToLong(byte hi, byte lo) {
        long lRet;
        long lVal;
        // The pair is big-endian: hi fills bits 8 to 15 and lo fills bits 0 to 7, each read as 0
        // to 255, so the result is 0 to 65535. hi 0x01 with lo (byte) 0xF4 gives 256 + 244 = 500.
        lVal = (long) hi;
        if (lVal < 0) {
            lVal &= 0x007f;
            lVal += 0x0080;
        }
        lRet = lVal;
        lRet <<= 8;
        lVal = (long) lo;
        if (lVal < 0) {
            lVal &= 0x007f;
            lVal += 0x0080;
        }
        lRet += lVal;
        return lRet;
    }

    public static long doubleToFixedPoint(double value) {
        long fixed;
        // The cast truncates toward zero: 12.25 becomes 122500000.
        fixed = (long) (10000000 * value);
        return fixed;
    }

    public static Long parseLongSafe(String s) {
        Long result = 0L;

        if (s != null && s.length() > 0) {
            // Only a dot after the first character cuts the text. "12.9" gives 12, while ".5" is
            // parsed whole and gives 0. Null, empty or unparseable text gives 0, so the result is
            // never null.
            int n = s.indexOf('.');
            String temp = s;
            if ((n > 0) && (n != -1)) {
                temp = s.substring(0, n);
            }
            try {
                result = Long.parseLong(temp.trim());
            } catch (NumberFormatException ex) {
                DebugLog.error(LOG_TAG, "myAtol() NumberFormatException: " + ex);
            }
        }
        return result;
    }

    /**
     * Obtiene una cadena con el texto en formato "HH:mm:ss    DD/MM/YY"
     *
     * @return la cadena correspondiente
     */
    public static String getCurrentTime() {

        String res = "";

        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR) % 100;
            // Calendar.MONTH is zero-based. Locale.US keeps ASCII digits whatever the device
            // locale is. Any exception leaves the result as "".
            int month = calendar.get(Calendar.MONTH) + 1;

            res = String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)) + ":" +
                    String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND)) + "    " +
                    String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "/" +
                    String.format(Locale.US, "%02d", month) + "/" +
                    String.format(Locale.US, "%02d", year);
        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "msg date error");
        }
        return res;
    }

    /**
     * Convierte una línea con \r excesivamente larga para que sea mostrada en la impresora en dos trozos correctos.
     *
     * @param linea     la linea con \r que se va a comprobar.
     * @param maxTamLin el tamaño máximo de línea que no debe ser superado
     * @return la línea final corregida convenientemente. Si no hizo falta corrección se devuelve la
     * misma cadena original.
     */

    public static String wrapLines(String linea, int maxTamLin) {

        // Only text closed by a \r is measured, so characters after the last \r are never split.
        // Each over-long line gets exactly one extra \r, which makes the two pieces the
        // description speaks of.
        StringBuffer str = new StringBuffer(linea);
        int contadorCaracteresSinTruncar = 0;
        int offset = 0; // Conforme insertemos vamos acumulando los caracteres añadidos para corregir la posición de inserción
        for (int i = 0; i < linea.length(); i++) {

            contadorCaracteresSinTruncar++;

            if (linea.charAt(i) == (char) 13) {
                // Si es un r comprobamos si hemos superado el máximo de caracteres que se pueden mostrar en una linea fisica
                if (contadorCaracteresSinTruncar > maxTamLin + 1) {
                    // Positions are taken from the original linea, and offset shifts them by the
                    // breaks already inserted into str. After an earlier \r with maxTamLin 4,
                    // "abcdef\r" reaches a count of 7 and gets a break 4 characters into the line,
                    // giving "abcd\ref\r".
                    int posicionCaracterNoTruncable = (i - (contadorCaracteresSinTruncar - maxTamLin) + 1);
                    int posicionCaracterNoTruncableConOffset = posicionCaracterNoTruncable + offset;
                    str.insert(posicionCaracterNoTruncableConOffset, (char) 13);
                    offset++;
                }
                contadorCaracteresSinTruncar = 0; // resetear el contador de caracteres por linea para el siguiente r
            }

        }

        return str.toString();
    }

    /**
     * Obtiene una cadena con el texto en formato "DD/MM/YY HH:mm:ss".
     *
     * @param getMs si es true se añaden además los milisegundos (".SSS").
     * @return la cadena correspondiente
     */
    public static String getCurrentDateTime(boolean getMs) {

        String res = "";

        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR) % 100;
            // Same month and locale rules as getCurrentTime. Any exception gives "".
            int month = calendar.get(Calendar.MONTH) + 1;

            res = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "/" +
                    String.format(Locale.US, "%02d", month) + "/" +
                    String.format(Locale.US, "%02d", year) +
                    " " + String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
                    ":" + String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)) +
                    ":" + String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));

            if (getMs)
                res += (String.format(Locale.US, ".%03d", calendar.get(Calendar.MILLISECOND)));
        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "msg date error");
        }
        return res;
    }

    /**
     * Convierte una matriz de bytes en una cadena que contiene el valor en
     * hexadecimal de cada byte.
     *
     * @param bytes la matriz de bytes a procesar.
     * @return una cadena hexadecimal con el valor de cada byte.
     */
    public static String bytesToHex(byte[] bytes) {
        String mensaje = "";
        try {
            for (byte b : bytes) {
                // %02x prints a negative byte as its unsigned value, so (byte) -1 becomes "ff".
                // Every byte adds a trailing space. An empty array gives "", and a null array is
                // caught and also gives "".
                mensaje += String.format("%02x ", b);
            }
        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "bytesToHex Exception: " + e.getMessage());
        }
        return (mensaje);
    }
    /**
     * Convierte una matriz de bytes en una cadena que contiene el valor en
     * hexadecimal de cada byte.
     * Limita el tamaño del mensaje resultante para evitar comlicaciones.
     * @param bytes la matriz de bytes a procesar.
     * @param limit el número máximo de bytes a convertir.
     * @return una cadena hexadecimal con el valor de cada byte.
     */
    public static String bytesToHexLimited(byte[] bytes, int limit) {
        String mensaje = "";
        int lengthToDo = limit;

        try {
            for (int i = 0; i<bytes.length;i++) {
                // Stops at limit or at the end of the array, whichever comes first, so a limit of
                // 0 or less gives "".
                if (i>=lengthToDo) break;
                mensaje += String.format(Locale.US, "%02x ", bytes[i]);
            }
        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "bytesToHex Exception: " + e.getMessage());
        }
        return (mensaje);
    }

    /**
     * Obtiene una cadena de un array de bytes codificado en Windows-1252
     */
    public static String decodeCp1252Range(byte[] bufferIn, int offset, int length) {

        String valor = "";

        try {
            valor = new String(bufferIn, offset, length, "Cp1252");
        } catch (UnsupportedEncodingException e) {
            DebugLog.error(LOG_TAG, "ERROR");
            // The fallback decodes the whole array with the platform default charset and ignores
            // offset and length.
            valor = new String(bufferIn);
        }
        return valor;
    }

    /**
     * Bloquea la orientación de la pantalla en la posición en la que se encuentra actualmente.
     */
    public static void applyScreenOrientation(Activity actividad) {
        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager windowManager = (WindowManager) actividad.getSystemService("window");
        Configuration configuration = actividad.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Dispositivos cuya orientación natural es horizontal
        if ((configuration.orientation == 2 && (rotation == 0 || rotation == 2))
                || (configuration.orientation == 1 && (rotation == 1 || rotation == 3))) {
            switch (rotation) {
                case 0:
                    actividad.setRequestedOrientation(0); // SCREEN_ORIENTATION_LANDSCAPE
                    break;
                case 1:
                    actividad.setRequestedOrientation(9); // SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    break;
                case 2:
                    actividad.setRequestedOrientation(8); // SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    break;
                case 3:
                    actividad.setRequestedOrientation(1); // SCREEN_ORIENTATION_PORTRAIT
                    break;
                default:
                    break;
            }
        } else {
            // On natural-portrait devices, rotation 0 is portrait. Each quarter turn then moves on
            // to landscape, reverse portrait and reverse landscape.
            switch (rotation) {
                case 0:
                    actividad.setRequestedOrientation(1); // SCREEN_ORIENTATION_PORTRAIT
                    break;
                case 1:
                    actividad.setRequestedOrientation(0); // SCREEN_ORIENTATION_LANDSCAPE
                    break;
                case 2:
                    actividad.setRequestedOrientation(9); // SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    break;
                case 3:
                    actividad.setRequestedOrientation(8); // SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Desbloquea la orientación de la pantalla.
     */
    public static void unlockOrientation(Activity actividad) {
        actividad.setRequestedOrientation(-1); // SCREEN_ORIENTATION_UNSPECIFIED
    }

    public static float parseFloatSafe(String s) {
        float result = 0;

        if (s != null) {
            String sTemp = s.trim();
            if (sTemp.length() > 0) {
                try {
                    // Damos por herbir que el decimal se representa con punto.
                    // Por seguridad reemplazamos la coma por el punto si por error así se mostrara.
                    result = Float.parseFloat(sTemp.replaceAll(",", "."));
                } catch (NumberFormatException ex) {
                    DebugLog.error(LOG_TAG, "myAtof() NumberFormatException: " + ex);
                }
            }
        }
        return result;
    }

    /**
     * Convierte un dato de tipo String en double.
     *
     * @param s la cadna a convertir.
     * @return el valor en double correspondiente.
     */
    public static double parseDoubleSafe(String s) {

        double result = 0;

        if (s != null && s.length() > 0) {
            try {
                // Damos por herbir que el decimal se representa con punto.
                // Por seguridad reemplazamos la coma por el punto si por error así se mostrara.
                result = Double.parseDouble(s.replaceAll(",", "."));
            } catch (NumberFormatException ex) {
                DebugLog.error(LOG_TAG, "myStringToDouble() NumberFormatException: " + ex);
            }
        }
        return result;
    }

    /**
     * Convierte un valor sin signo (0-255) en el byte correspondiente.
     *
     * @param c el valor sin signo de entrada.
     * @return el byte con ese valor.
     */
    public static byte encodeByte(long c) {
        // Expects 0 to 255. From 128 up, the value loses 128 and regains it as the top bit, so 200
        // becomes (byte) 0xC8, which reads back as -56.
        byte b = 0;
        if (c < 128) {
            b = (byte) c;
        } else {
            b = (byte) (c - 128);
            b |= 0x0080;
        }
        return (b);
    }

    /**
     * Convierte un valor entero escalado por potencias de 10 a su correspondiente valor decimal.
     * Por ejemplo (1234567, 5) convierte 1234567 en 12.34567
     */
    public static double toDecimal(int value, int exp) {

        double result = 0;

        // Integer division and remainder both truncate toward zero, so both parts share the sign
        // of value: (-1234567, 5) gives -12 + -0.34567. exp must be 0 to 7.
        result = (value / POWERS_OF_TEN[exp]) + (value % POWERS_OF_TEN[exp]) / (double) POWERS_OF_TEN[exp];

        return result;
    }

    public static int parseIntSafe(String s) {
        int result = 0;

        if (s != null && s.length() > 0) {
            // Same rules as parseLongSafe: "-3.7" gives -3, and values outside the int range give
            // 0.
            int n = s.indexOf('.');
            String temp = s;
            if ((n > 0) && (n != -1)) {
                temp = s.substring(0, n);
            }
            try {
                result = Integer.parseInt(temp.trim());
            } catch (NumberFormatException ex) {
                DebugLog.error(LOG_TAG, "myAtoi() NumberFormatException: " + ex);
            }
        }
        return result;
    }


    /**
     * Convierte un array de bytes codificado en Windows-1252 en una cadena.
     */
    public static String bytesToString(byte[] buffer) {
        String ret;
        try {
            ret = new String(buffer, 0, buffer.length, "Cp1252"); //Win-1252
        } catch (UnsupportedEncodingException e) {
            ret = new String(buffer);
        }
        return ret;
    }

    /**
     * Convierte los primeros len bytes de un array codificado en Windows-1252 en una cadena.
     */
    public static String bytesToStringLength(byte[] buffer, int len) {
        String ret;
        try {
            ret = new String(buffer, 0, len, "Cp1252");
        } catch (UnsupportedEncodingException e) {
            // The fallback ignores len and decodes the whole buffer.
            ret = new String(buffer);
        }
        return ret;
    }

    /**
     * Convierte una coordenada en grados y minutos ("grados°minutos" más dos caracteres finales)
     * en grados decimales. Si termina en 'W' o 'S' el valor se devuelve en negativo.
     * Si no se puede convertir se devuelve la cadena original.
     */
    public static String formatDegreesDecimal(String s) {

        // Null, short or unmatched input comes back unchanged, and so does any input that throws
        // inside the try.
        String sRet = s;

        try {

            if (s != null && s.length() >= 7) {
                String sDegre = "";
                float iSec = 0;
                // Expects degrees, '°', minutes and two trailing characters, the last of which is
                // the hemisphere, with at least five characters after the degree sign. "40°30.0'N"
                // gives "40.500000" and "40°30.0'S" gives "-40.500000". Minutes that fail to parse
                // add 0.
                int iPosSimDegree = s.indexOf('°');
                if ((iPosSimDegree != -1) && (iPosSimDegree < (s.length() - 5))) {

                    sDegre = s.substring(0, iPosSimDegree);
                    iSec = parseIntSafe(sDegre);
                    int iPosSimMinute = iPosSimDegree + 1;
                    int iPosSimSecond = s.length() - 2;
                    if ((iPosSimMinute < iPosSimSecond) && (iPosSimSecond < s.length())) {
                        String sSec = s.substring(iPosSimMinute, iPosSimSecond);
                        iSec = iSec + (float) (parseFloatSafe(sSec) / 60.0);
                    }
                    char lechLatOLong = s.charAt(s.length() - 1);
                    String sLatOLon = ((lechLatOLong == 'W' || lechLatOLong == 'S') ? "-" : "");
                    sRet = sLatOLon + String.format(Locale.US, "%.6f", iSec);
                }
            }

        } catch (Exception ex) {
            DebugLog.error(LOG_TAG, "getLatLonStrDegree() " + ex.getMessage());
        }

        return sRet;
    }

    /**
     * Sustituye los caracteres '*' y '-' por espacios y pasa el texto a minúsculas.
     */
    public static String normalizeText(String s) {
        String res = "";
        for (int i = 0; i < s.length(); i++) {
            res += (s.charAt(i) != '*' && s.charAt(i) != '-') ? s.charAt(i) : ' ';
        }
        // Lowercasing with Locale.US gives the same result on any device locale. s must not be
        // null.
        res = res.toLowerCase(Locale.US);
        return res;
    }

    /**
     * Convierte una latitud en grados y minutos en grados decimales. Si termina en 'S'
     * el valor se devuelve en negativo.
     */
    public static String formatLatitude(String degreesToSexagesimal) {

        String valorRet = "00.000000";

        if ((degreesToSexagesimal != null) && (degreesToSexagesimal.length() > 5)) {
            int iPosSimDegree = degreesToSexagesimal.indexOf('°');
            if ((iPosSimDegree != -1) && (iPosSimDegree < degreesToSexagesimal.length() - 2)) {
                String sDeg = degreesToSexagesimal.substring(0, iPosSimDegree);
                iPosSimDegree++;
                int iDeg = parseIntSafe(sDeg);
                // The minutes are the text between '°' and the last two characters.
                String sMin = degreesToSexagesimal.substring(iPosSimDegree, degreesToSexagesimal.length() - 2);
                float fMin = parseFloatSafe(sMin) / 60;
                fMin = iDeg + fMin;
                // Width 2 never pads, because six decimals already make the text longer.
                // "40°30.0'N" gives "40.500000".
                valorRet = String.format(Locale.US, "%2.6f", fMin);
            }
            // The hemisphere check runs even when no degree sign was found, so such input ending
            // in 'S' gives "-00.000000".
            if (degreesToSexagesimal.charAt(degreesToSexagesimal.length() - 1) == 'S') {
                valorRet = "-" + valorRet;
            }
        }

        return valorRet;
    }

    /**
     * Convierte una longitud en grados y minutos en grados decimales. Si termina en 'W'
     * el valor se devuelve en negativo.
     */
    public static String formatLongitude(String degreesToSexagesimal) {

        String valorRet = "00.000000";

        if ((degreesToSexagesimal != null) && (degreesToSexagesimal.length() > 5)) {
            int iPosSimDegree = degreesToSexagesimal.indexOf('°');
            if ((iPosSimDegree != -1) && (iPosSimDegree < degreesToSexagesimal.length() - 2)) {
                String sDeg = degreesToSexagesimal.substring(0, iPosSimDegree);
                iPosSimDegree++;
                int iDeg = parseIntSafe(sDeg);
                String sMin = degreesToSexagesimal.substring(iPosSimDegree, degreesToSexagesimal.length() - 2);
                float fMin = parseFloatSafe(sMin) / 60;
                fMin = iDeg + fMin;
                // Width 3 likewise never pads.
                valorRet = String.format(Locale.US, "%3.6f", fMin);
            }
            // As with latitude, input without a degree sign that ends in 'W' gives "-00.000000".
            if (degreesToSexagesimal.charAt(degreesToSexagesimal.length() - 1) == 'W') {
                valorRet = "-" + valorRet;
            }
        }

        return valorRet;
    }
}
