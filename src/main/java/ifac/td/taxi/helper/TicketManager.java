/*
 * Builds printable ticket text from three downloaded texts held in the static config map. reload()
 * parses "txtgen.src" into quoted text lines, "tickets.src" into groups of five-number entries,
 * and "opcts.src" into the options table stored through BravoService.cifrador. buildTicketText
 * then walks one group's entries, fetches each entry's text with getText and pads or reformats it
 * with formatField. Option values are bit fields: bit 0 turns an option on, and bits 1 and 2
 * override visibility. The static hideEmptyTickets flag is written by formatField and read by
 * buildTicketText, so its value depends on which fields were formatted earlier.
 */
package ifac.td.taxi.helper;

import com.cybevel.config.ParameterMap;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.activity.TDActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Clase para gestionar los tickets.
 */

public class TicketManager {
    /**
     * Clase con los datos para generar el ticket.
     */
    class TicketEntry {
        /**
         * type is the table passed to getText and code is the index inside it. option is the
         * format kind given to formatField, and value is the field width. flag selects visibility:
         * 0 always shows the entry, 255 hides it while hideEmptyTickets is true, and any other
         * value is an options-table index checked by isTicketVisible.
         */
        int type;
        int code;
        int option;
        int value;
        int flag;
    }

    /**
     * Clase para generar los tickets.
     */
    class TicketGroup {
        int id;
        int kind;
        /**
         * The group is appended to groups only when exactly entryCount entries have been read for
         * it. A group that never reaches its count is never stored.
         */
        int entryCount;
        /**
         * Atributos para los tickets.
         */
        ArrayList<TicketEntry> entries = null;
    }

    public static final int FIELD_6 = 6;
    public static final int FIELD_15 = 15;
    public static final int FIELD_16 = 16;
    public static final int FIELD_17 = 17;
    public static final int FIELD_18 = 18;
    public static final int FIELD_19 = 19;
    public static final int FIELD_20 = 20;
    public static final int FIELD_21 = 21;
    public static final int FIELD_22 = 22;
    public static final int FIELD_24 = 24;
    public static final int FIELD_26 = 26;
    public static final int FIELD_28 = 28;
    public static final int FIELD_31 = 31;
    public static final int FIELD_36 = 36;
    public static final int FIELD_38 = 38;
    public static final int FIELD_39 = 39;
    public static final int FIELD_40 = 40;
    public static final int FIELD_41 = 41;
    public static final int FIELD_42 = 42;
    public static final int FIELD_43 = 43;
    public static final int FIELD_45 = 45;
    public static final int FIELD_46 = 46;
    public static final int FIELD_47 = 47;
    public static final int FIELD_48 = 48;
    public static final int FIELD_49 = 49;
    public static final int FIELD_50 = 50;
    /**
     * Bit de centrado en las opciones de formato.
     */
    public static final int FORMAT_CENTER = 32;
    /**
     * formatField clears the FORMAT_CENTER bit (32) before matching these kinds, so for example 32
     * + FORMAT_PRICE, which is 41, is centred price formatting.
     */
    public static final int FORMAT_DISTANCE = 8;
    public static final int FORMAT_PRICE = 9;
    public static final int FORMAT_DECIMAL = 10;
    public static final int FORMAT_RIGHT_ALIGN = 11;
    public static final int FORMAT_ZERO_PAD = 14;
    public static final int FORMAT_TARIFFS = 16;
    public static final int FORMAT_HIDE_EMPTY = 17;
    public static final int FORMAT_RIGHT_ALIGN_TEXT = 22;
    private static final String TAG = "Tickets";
    /**
     * Same values as the literals 0x01, 0xfe, 0x02 and 0x06 that the option-bit methods below use
     * for bit 0, clearing bit 0 and keeping the low byte, bit 1, and bits 1 and 2.
     */
    private static final int OPTION_ON = 1;
    private static final int OPTION_CLEAR_MASK = 254;
    private static final int OPTION_HIDDEN = 2;
    private static final int OPTION_VISIBILITY_MASK = 6;
    public static final int FIELD_51 = 51;
    public static final int FIELD_52 = 52;
    public static final int FIELD_53 = 53;
    public static final int FIELD_54 = 54;
    public static final int FIELD_55 = 55;
    public static final int FIELD_56 = 56;
    public static final int FIELD_57 = 57;
    public static final int FIELD_59 = 59;
    public static final int FIELD_60 = 60;
    public static final int FIELD_66 = 66;
    public static final int FIELD_68 = 68;
    public static final int FIELD_69 = 69;
    public static final int FIELD_70 = 70;
    public static final int FIELD_72 = 72;
    public static final int FIELD_73 = 73;
    public static final int FIELD_86 = 86;
    public static final int FIELD_219 = 219;
    public static final int FIELD_220 = 220;
    public static final int FIELD_221 = 221;
    public static final int FIELD_229 = 229;
    /**
     * Entrada que se oculta si los tickets vacios no se muestran.
     */
    public static final int FLAG_HIDE_IF_EMPTY = 255;
    /**
     * Limite de las opciones modificables.
     */
    public static final int OPTION_LIMIT = 237;
    public static final int FORMAT_TEXT = 0;
    public static final int FORMAT_AMOUNT = 1;
    public static final int FORMAT_DATE = 3;
    public static final int FORMAT_TIME = 6;
    public static final int TABLE_0 = 0;
    public static final int TABLE_1 = 1;
    /**
     * getText serves TABLE_TEXTS from the parsed txtgen lines; every other table number is read
     * through BravoService.cifrador.
     */
    public static final int TABLE_TEXTS = 2;
    public static final int TABLE_3 = 3;
    public static final int TABLE_OPTIONS = 4;
    public static final int TABLE_5 = 5;
    public static final int TABLE_6 = 6;
    public static final int TABLE_7 = 7;
    public static final int TABLE_8 = 8;
    public static final int TABLE_9 = 9;
    public static final int TABLE_10 = 10;
    public static final int TABLE_11 = 11;
    public static final int TABLE_15 = 15;
    public static final int TABLE_31 = 31;
    public static final int TABLE_96 = 96;
    public static final int TABLE_97 = 97;
    public static final int TABLE_98 = 98;
    public static final int TABLE_99 = 99;
    public static final int TABLE_100 = 100;
    public static final int TABLE_102 = 102;
    public static final int FIELD_0 = 0;
    public static final int FIELD_4 = 4;
    public static final int FIELD_5 = 5;

    /**
     * Indexed by the number of decimals. formatNumber treats any count above 6 as 0, so the index
     * stays within 0..6.
     */
    public static final int[] POWERS_OF_TEN = {
            1,
            10,
            100,
            1000,
            10000,
            100000,
            1000000
    };
    /**
     * Shared by all instances. It must be set before reload(), and reload() does nothing unless it
     * holds at least three entries.
     */
    public static ParameterMap config = null;
    /**
     * Static, so a FORMAT_HIDE_EMPTY field formatted for one ticket also changes how later tickets
     * are built, until another such field changes it.
     */
    private static boolean hideEmptyTickets = true;
    /**
     * BravoService.
     */
    private BravoService bravoService = null;
    /**
     * Textos generales leidos de txtgen.
     */
    private ArrayList<String> textLines = null;
    /**
     * Contador para Tickets.
     */
    private int ticketCount = 0;
    /**
     * Contador de tickets cargados
     */
    private int loadedTickets = 0;
    /**
     * Contador para entradas de tickets.
     */
    private int entryIndex = 0;

    /**
     * Parser cursor kept between processTicketLine2 calls: the group being filled and the last
     * entry read.
     */
    private TicketGroup currentGroup = null;
    private TicketEntry currentEntry = null;
    /**
     * Array de tickest generados.
     */
    private ArrayList<TicketGroup> groups = null;

    /**
     * Last text the service handed over with handle().
     */
    private static String handledText = "";

    public TicketManager(BravoService app) {
        // getText reads non-text tables only while this is non-null.
        bravoService = app;
    }

    /**
     * A downloaded configuration file by name, or null when it is not loaded.
     */
    public static String readFile(String name) {
        return config != null ? config.get(name) : null;
    }

    public static void handle(String s) {
        handledText = s;
    }

    /**
     * Devuelve 1 si el texto tiene algun caracter distinto de espacio o '*' y no es "0".
     */
    public static int parseTicketFlag(String s) {
        // s must not be null, because s.equals(null) is itself a call on s. Examples: "  **" gives
        // 0; "0" gives 0; " 0" and "00" give 1, because only the exact string "0" is turned back
        // to 0.
        int flag = 0;
        boolean parsed = (!s.equals(null));
        if (parsed) {
            int i = 0;
            for (int n = s.length(); i < n; i++) {
                if (s.charAt(i) != ' ' && s.charAt(i) != '*') {
                    flag = 1;
                    break;
                }
            }
        }
        if (flag == 1 && s.equals("0")) {
            flag = 0;
        }
        return flag;
    }

    public static String formatNumber(int n, int sz, int decimal, String decsep) {
        // Returns exactly sz characters. For n=1234, sz=7, decimal=2 and decsep ",": int part 12,
        // decimal part 34, format "%4d,%02d", result "  12,34". With decimal 0, n=123456 and sz=4,
        // the text "123456" is cut to its rightmost four characters, "3456".
        String s = "";
        if (decimal > 6) {
            decimal = 0;
        }
        if (decimal > 0) {
            int int_part = n / POWERS_OF_TEN[decimal];
            int dec_part = n % POWERS_OF_TEN[decimal];
            String format_str = String.format(Locale.US,"%%%dd", sz - decimal - 1) + decsep;
            format_str += String.format(Locale.US,"%%0%dd", decimal);
            s = String.format(Locale.US,format_str, Integer.valueOf(int_part), Integer.valueOf(dec_part));
        } else {
            s = String.format(Locale.US,"%%%dd", sz);
            s = String.format(Locale.US,s, Integer.valueOf(n));
        }
        // Longer output keeps its rightmost sz characters, which drops leading digits. Shorter
        // output, for example when decsep is empty, gets leading spaces.
        int tl = s.length();
        if (tl > sz) {
            s = s.substring(tl - sz);
        } else {
            for (int i = tl; i < sz; i++) {
                s = " " + s;
            }
        }
        return s;
    }

    /**
     * A null field gives an empty string, with no padding and no centring mark. Widths are counted
     * in characters of the returned text.
     */
    public static String formatField(int options, int width, String field) {
        String s = "";
        int slen;
        if (field == null) {
            s = "";
        } else {
            slen = field.length();
            boolean center = (options & FORMAT_CENTER) != 0;
            // 0xffffffdf clears only bit 5 (32). For example, options 33 gives center true and
            // kind FORMAT_AMOUNT.
            int ckind = options & 0xffffffdf;
            switch (ckind) {
                case FORMAT_AMOUNT:
                    if (slen <= 0) {
                        for (int i = 0; i < width; i++) {
                            s += " ";
                        }
                    } else {
                        String amountSuffix = TDActivity.getAmountSuffix();
                        String valueDecimalSeparator = TDActivity.getDecimalSeparator();
                        // The suffix is taken out of the width only when the width still leaves
                        // room for it plus one character. With a 2-character suffix and width 10,
                        // the number takes 8 characters and the result is 10.
                        if (width > amountSuffix.length() + 1)
                        {
                            width -= amountSuffix.length();
                        }
                        s = formatNumber(ConversionUtils.parseIntSafe(field), width, BravoService.getAmountDecimals(), valueDecimalSeparator) + amountSuffix;
                    }
                    break;
                case FORMAT_DATE:
                    // Needs at least 10 characters of input. It outputs characters 5,4 / 7,6 /
                    // 9,8, each pair reversed, right-aligned in width. For example "abcdefghij"
                    // with width 10 gives "  fe/hg/ji". Short input or width gives "", not
                    // padding.
                    if (slen < 10 || width < 8) {
                        s = "";
                    } else {
                        for (int i = 0; i < width - 8; i++) {
                            s += " ";
                        }
                        s = s + field.charAt(5);
                        s = s + field.charAt(4);
                        s = s + "/";
                        s = s + field.charAt(7);
                        s = s + field.charAt(6);
                        s = s + "/";
                        s = s + field.charAt(9);
                        s = s + field.charAt(8);
                    }
                    break;
                case FORMAT_DECIMAL:
                    if (slen <= 0) {
                        for (int i = 0; i < width; i++) {
                            s += " ";
                        }
                    } else {
                        String valueDecimalSeparator = TDActivity.getDecimalSeparator();
                        // Always one decimal place. "125" with width 5 and separator "," gives int
                        // part 12 and decimal part 5, so " 12,5".
                        s = formatNumber(ConversionUtils.parseIntSafe(field), width, 0x01, valueDecimalSeparator);
                    }
                    break;
                case FORMAT_PRICE:
                    if (slen <= 0) {
                        for (int i = 0; i < width; i++) {
                            s += " ";
                        }
                    } else {
                        String valueDecimalSeparator = TDActivity.getDecimalSeparator();
                        s = formatNumber(ConversionUtils.parseIntSafe(field), width, BravoService.getAmountDecimals(), valueDecimalSeparator);
                    }
                    break;
                case FORMAT_DISTANCE:
                    if (slen <= 0) {
                        for (int i = 0; i < width; i++) {
                            s += " ";
                        }
                    } else {
                        String valueDecimalSeparator = TDActivity.getDecimalSeparator();
                        // When width is over 3, three characters are kept for " km" so the total
                        // equals the width: "57" with width 8 gives "  5,7 km". Otherwise the
                        // number alone takes the width and " km" makes the result longer than
                        // width.
                        if (width > 3) {
                            s = formatNumber(ConversionUtils.parseIntSafe(field), width - 3, 0x01, valueDecimalSeparator) + " km";
                        } else {
                            s = formatNumber(ConversionUtils.parseIntSafe(field), width, 0x01, valueDecimalSeparator);
                            s = s + " km";
                        }
                    }
                    break;
                case FORMAT_TIME:
                    // Only the first four characters are used, but the input must still have at
                    // least 10. The output is chars 3,2 ":" 1,0, right-aligned in width.
                    if (slen >= 10 && width >= 5) {
                        for (int i = 0; i < width - 5; i++) {
                            s += " ";
                        }
                        s = s + field.charAt(3);
                        s = s + field.charAt(2);
                        s = s + ":";
                        s = s + field.charAt(1);
                        s = s + field.charAt(0);
                    } else {
                        s = "";
                    }
                    break;
                case FORMAT_HIDE_EMPTY:
                    //IGNORAR, usado para gestionar la visibilidad de otros tickets (mostrar u ocultar tickets vacios)
                    hideEmptyTickets = (parseTicketFlag(field) == 0);
                    s = "";
                    break;
                case FORMAT_TARIFFS:
                    // Without tariff LED codes, or with a width under 11, the field becomes width
                    // question marks. Otherwise width spaces are filled with 2-character codes
                    // from tariffLeds.
                    if (BluetoothLink.tariffLeds == null || width < 11) {
                        for (int i = 0; i < width; i++) {
                            s += "?";
                        }
                    } else {
                        for (int i = 0; i < width; i++)    //asumir 2bytes por tarifa
                        {
                            s += " ";
                        }

                        // Bits 0..31 of the field value are scanned from the lowest. Each set bit
                        // i selects code tariffLeds[2i..2i+2], so tariffLeds must be long enough
                        // for every set bit reached, or substring throws. At most four distinct
                        // codes are kept.
                        long n = ConversionUtils.parseIntSafe(field);
                        long mask = 1;
                        int values = 0;
                        int p = (width - 11);
                        for (int i = 0; i < 32 && values < 4; i++) {
                            if ((mask & n) != 0) {
                                boolean add = true;
                                for (int k = 0; k < values; k++) {
                                    // A code equal to one already written in slot k, at offset
                                    // width-11+3k, is skipped. Two set bits with the same LED code
                                    // therefore print once.
                                    if (s.substring((width - 11) + (k * 3), (width - 11) + (k * 3) + 2).equals(BluetoothLink.tariffLeds.substring(i * 2, i * 2 + 2))) {
                                        add = false;
                                    }
                                }
                                if (add) {
                                    // Codes go at width-11, +3, +6 and +9, leaving one space
                                    // between neighbours and filling the last 11 characters.
                                    s = s.substring(0, p)
                                            + BluetoothLink.tariffLeds.substring(i * 2, i * 2 + 2)
                                            + s.substring(p + 2, s.length());
                                    p += 3;
                                    values++;
                                }
                            }
                            mask <<= 1;
                        }
                        if (values < 4 && values > 0) {
                            // With one to three codes, s is rebuilt as 11 characters: 9, 6 or 3
                            // spaces followed by the first 2, 5 or 8 characters of s. With width
                            // 11 the codes start at index 0, so codes AB and CD give "      AB
                            // CD".
                            String tmp = "";
                            if (values == 1) {
                                for (int i = 0; i < 9; i++) {
                                    tmp += " ";
                                }
                                tmp += s.substring(0, 2);
                            } else if (values == 2) {
                                for (int i = 0; i < 6; i++) {
                                    tmp += " ";
                                }
                                tmp += s.substring(0, 5);
                            } else if (values == 3) {
                                for (int i = 0; i < 3; i++) {
                                    tmp += " ";
                                }
                                tmp += s.substring(0, 8);
                            } else {
                                tmp = "";
                            }
                            s = tmp;
                        }
                        // A trailing space is moved to the front, shifting the text right by one
                        // while keeping its length.
                        if (s.charAt(s.length() - 1) == ' ') {
                            s = " " + s.substring(0, s.length() - 1);
                        }
                    }
                    break;
                case FORMAT_RIGHT_ALIGN:
                case FORMAT_RIGHT_ALIGN_TEXT:
                    // Pads with spaces on the left. Text longer than width keeps its leftmost
                    // width characters.
                    if (slen <= width) {
                        if (slen < width) {
                            for (int i = 0; i < width - slen; i++) {
                                s += " ";
                            }
                            s += field;
                        } else {
                            s = field;
                        }
                    } else {
                        s = field.substring(0, width);
                    }
                    break;
                case FORMAT_ZERO_PAD:
                    // "123" with width 5 gives "00123". Longer text keeps its rightmost
                    // characters, so "1234567" gives "34567".
                    if (slen <= width) {
                        if (slen < width) {
                            for (int i = 0; i < width - slen; i++) {
                                s += "0";
                            }
                            s += field;
                        } else {
                            s = field;
                        }
                    } else {
                        s = field.substring(slen - width);
                    }
                    break;
                default:
                    // Plain text and any unlisted kind are left-aligned, padded with spaces on the
                    // right, and cut to width.
                    if (slen <= width) {
                        if (slen < width) {
                            s = field;
                            for (int i = 0; i < width - slen; i++) {
                                s += " ";
                            }
                        } else {
                            s = field;
                        }
                    } else {
                        s = field.substring(0, width);
                    }
                    break;
            }
            // Centred fields come out one character longer than width.
            if (width > 0 && center) {
                s += "\r"; // marca de centrado
            }
        }
        return s;
    }

    /**
     * Lectura de los tickets.
     */
    private void readTickets(String tickets) {
        // Lines are split on '\n' only. A last line without a trailing newline is never passed to
        // processTicketLine2.
        String t_tickets = "";

        //Tamaño del texto.
        int length = 0;
        if (tickets != null) {
            length = tickets.length();
        }

        DebugLog.debug(TAG, "Tickets read " + length);

        for (int i = 0; i < length; ++i) {
            if (tickets.charAt(i) == '\n') {
                processTicketLine2(t_tickets);
                t_tickets = "";
            } else {
                t_tickets += tickets.charAt(i);
            }
        }
    }

    private void processTicketLine2(String ticket_data) {
        // Lines are ignored once ticketCount groups have been stored. Until the header is read,
        // ticketCount is 0, so every line is examined.
        if (ticketCount <= 0 || ticketCount != loadedTickets) {
            // Splitting on single spaces makes empty tokens for repeated spaces. They count in
            // argc and parse as 0, so "1  2" has three tokens.
            String str_args[] = ticket_data.split(" ");
            int argc = str_args.length;
            if (argc >= 1) {
                int argv[] = new int[argc];
                for (int i = 0; i < argc; ++i) {
                    if (str_args[i].length() > 0) {
                        try {
                            argv[i] = Integer.parseInt(str_args[i]);
                        } catch (NumberFormatException e) {
                            argv[i] = 0;
                            DebugLog.error(TAG, "processTicketLine() NumberFormatException:" + e);
                        }
                    } else {
                        argv[i] = 0;
                    }
                }

                // Before the header only a one-token line counts; it sets the expected group count
                // and starts a new groups list. Other lines are dropped.
                if (ticketCount == 0) {
                    if (argc == 1) {
                        ticketCount = argv[0];
                        loadedTickets = 0;
                        groups = new ArrayList<TicketGroup>();
                    }
                } else {
                    // Three tokens start a new group (id, entry count, kind) and restart
                    // entryIndex. Any group still incomplete is dropped.
                    if (argc == 3) {
                        currentGroup = new TicketGroup();
                        if (currentGroup != null) {
                            currentGroup.id = argv[0];
                            currentGroup.entryCount = argv[1];
                            currentGroup.kind = argv[2];
                            currentGroup.entries = new ArrayList<TicketEntry>();
                            entryIndex = 0;
                        }
                    } else if (argc == 5) {
                        // Five tokens form an entry. Entries read before any group are dropped.
                        // Entries past entryCount are added to the group's list but do not store
                        // it again, and buildTicketText reads only the first entryCount.
                        currentEntry = new TicketEntry();
                        currentEntry.type = argv[0];
                        currentEntry.code = argv[1];
                        currentEntry.option = argv[2];
                        currentEntry.value = argv[3];
                        currentEntry.flag = argv[4];
                        entryIndex++;
                        if (currentGroup != null) {
                            currentGroup.entries.add(currentEntry);
                            if (entryIndex == currentGroup.entryCount) {
                                if (groups != null) {
                                    groups.add(currentGroup);
                                }
                                loadedTickets++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the text between each pair of double quotes, so index 0 is the first quoted string.
     * Text outside quotes is ignored, a quote cannot be escaped, and an unclosed final quote is
     * dropped. textLines is a new list even for null input.
     */
    private void readTextLines(String txtgen) {
        String t_txtgen = "";
        boolean processing_line = false;

        int length = 0;
        if (txtgen != null) {
            length = txtgen.length();
        }

        DebugLog.debug(TAG, "txtgen read " + length);
        textLines = new ArrayList<String>();

        for (int i = 0; i < length; ++i) {
            if (txtgen.charAt(i) == '"') {
                if (processing_line == false) {
                    processing_line = true;
                    t_txtgen = "";
                } else {
                    processing_line = false;
                    // add line to textLines
                    textLines.add(t_txtgen);
                    t_txtgen = "";
                }
            } else {
                if (processing_line == true) {
                    t_txtgen += txtgen.charAt(i);
                }
            }
        }
    }

    /**
     * Lee las opciones del texto y las guarda.
     */
    private void readOptions(String opcts) {
        // Each '\n'-terminated line is stored in TABLE_OPTIONS as option 1, 2, ...; a final line
        // without a newline is dropped.
        String t_opcts = "";

        int length = 0;
        if (opcts != null) {
            length = opcts.length();
        }

        DebugLog.debug(TAG, "opcts read " + length);
        int line = 0;

        for (int i = 0; i < length; ++i) {
            if (opcts.charAt(i) == '\n') {
                BravoService.cifrador.setCampo2(TABLE_OPTIONS, ++line, t_opcts);
                t_opcts = "";
            } else {
                t_opcts += opcts.charAt(i);
            }
        }
    }

    /**
     * Devuelve el bit de activacion de una opcion.
     */
    int getCharFlag(char c) {
        // RETURNS 0 = OFF, 1 = ON
        String cvalue = getText(TABLE_OPTIONS, c);

        // The char is used as its numeric code, so 'A' reads option 65. Empty text counts as 0,
        // and only bit 0 is returned.
        int value = 0;
        if (cvalue.length() > 0) {
            value = ConversionUtils.parseIntSafe(cvalue);
        }

        return (value & 0x01);
    }

    int setFlagBit(int c) {
        int flag = 0;
        // Only options 1..236 are changed; any other index returns 0 without writing. Value 6
        // becomes 7 and is written. Value 7 is already set, so nothing is written and 7 is
        // returned.
        if (c > 0 && c < OPTION_LIMIT) {
            String valor = getText(TABLE_OPTIONS, c);
            int value = 0;
            if (valor.length() > 0) {
                value = ConversionUtils.parseIntSafe(valor);
            }

            flag = (value | 0x01);
            if (value != flag) {
                BravoService.cifrador.setCampo2(TABLE_OPTIONS, c, String.valueOf(flag));
            }
        }
        return flag;
    }

    /**
     * Obtiene un texto de la tabla indicada.
     */
    public String getText(int tabla, int i) {
        // TABLE_TEXTS needs i >= 0; an index past the list end gives "". Other tables give "" when
        // the service or BravoService.cifrador is null.
        String s = "";
        if (tabla == TABLE_TEXTS) {
            if ((textLines != null) && (i < textLines.size())) {
                s = textLines.get(i);
            }
        } else {
            if ((bravoService != null) && (BravoService.cifrador != null)) {
                s = BravoService.cifrador.getCampo2(tabla, i);
            }
        }
        return s;
    }

    public void reload() {
        // With no config, or fewer than three entries, nothing is reset and earlier data stays.
        // Otherwise all parse state is cleared first, because processTicketLine2 must see
        // ticketCount 0 to expect a new header.
        if ((config != null) && (config.size() >= 3)) {
            ticketCount = 0;
            loadedTickets = 0;
            entryIndex = 0;
            currentGroup = null;
            currentEntry = null;
            groups = null;
            textLines = null;
            readTextLines(config.get("txtgen.src"));
            readTickets(config.get("tickets.src"));
            readOptions(config.get("opcts.src"));
        }
    }

    /**
     * Limpia el bit de activacion de una opcion.
     */
    int clearFlagBit(int c) {
        int flag = 0;
        // Masking with 0xfe clears bit 0 and also drops every bit above bit 7. For example, 7
        // becomes 6, and 260 becomes 4.
        if (c > 0 && c < OPTION_LIMIT) {
            String valor = getText(TABLE_OPTIONS, c);
            int value = 0;
            if (valor.length() > 0) {
                value = ConversionUtils.parseIntSafe(valor);
            }

            flag = (value & 0xfe);
            if (value != flag) {
                BravoService.cifrador.setCampo2(TABLE_OPTIONS, c, String.valueOf(flag));
            }
        }
        return flag;
    }

    /**
     * Obtiene el valor de una opcion.
     */
    int getCharValue(char c) {
        // Unlike getCharFlag, this returns the whole stored value, with empty text giving 0.
        int value = 0;
        String valor = getText(TABLE_OPTIONS, c);
        if (valor.length() > 0) {
            value = ConversionUtils.parseIntSafe(valor);
        }
        return value;
    }

    public int getFlag(int flag, int set) {
        // Writes bit 0 of option flag, setting it when set is non-zero and clearing it otherwise,
        // then returns the resulting bit. Indices outside 1..236 return 0.
        int flag_result = 0;
        if (set != 0) {
            flag_result = setFlagBit(flag);
        } else {
            flag_result = clearFlagBit(flag);
        }
        return (flag_result & 1);
    }

    public boolean isLoaded() {
        boolean isLoaded = false;
        // groups exists as soon as the ticket header line is parsed, even when no group was
        // completed.
        if ((groups != null) && (textLines != null)) {
            isLoaded = true;
        } else {
            DebugLog.error(TAG, "ERROR mTickets == null || txtgen == null");
        }
        return isLoaded;
    }

    public void setFlagBits(int c, int f) {
        // Only the upper bound is checked. Bit 0 is kept, bits 1 and 2 are taken from f, and
        // higher bits are dropped: value 5 with f 2 becomes 1 + 2 = 3.
        if (c < OPTION_LIMIT) {
            String cvalue = getText(TABLE_OPTIONS, c);

            int value = ConversionUtils.parseIntSafe(cvalue);
            int flag = (value & 0x01) + (f & 0x06);
            if (value != flag) {
                BravoService.cifrador.setCampo2(TABLE_OPTIONS, c, String.valueOf(flag));
            }
        }
    }

    boolean isTicketVisible(int c) {
        String cvalue = getText(TABLE_OPTIONS, c);

        boolean show = false;
        int value = 0;
        if (cvalue.length() > 0) {
            value = ConversionUtils.parseIntSafe(cvalue);
        }

        // With bits 1 and 2 clear, bit 0 decides. Otherwise bit 1 hides and bit 2 alone shows,
        // whatever bit 0 is. For example, 1 and 4 are shown, and 0, 3 and 6 are hidden.
        if ((value & 0x06) == 0) {
            if ((value & 0x01) != 0) {
                show = true;
            } else {
                show = false;
            }
        } else {
            if ((value & 0x02) != 0) {
                show = false;
            } else {
                show = true;
            }
        }

        return show;
    }

    /**
     * Construye un ticket.
     */
    public String buildTicketText(int ticket_index) {
        // Returns "" for an index past the end; the index must not be negative. Formatted fields
        // are joined with no separator.
        String p_ticket = "";

        if (groups != null) {
            if (groups.size() > ticket_index) {
                int entryCount = groups.get(ticket_index).entryCount;
                for (int i = 0; i < entryCount; ++i) {
                    if (groups.get(ticket_index).entries.size() > i) {
                        int type = groups.get(ticket_index).entries.get(i).type;
                        int code = groups.get(ticket_index).entries.get(i).code;
                        int option = groups.get(ticket_index).entries.get(i).option;
                        int value = groups.get(ticket_index).entries.get(i).value;
                        int flag = groups.get(ticket_index).entries.get(i).flag;
                        // Entries flagged 255 are skipped while hideEmptyTickets is true. An
                        // earlier FORMAT_HIDE_EMPTY entry in the same ticket can change this for
                        // the entries after it.
                        if (flag != 255 || hideEmptyTickets == false) {
                            if (flag == 0 || flag == 255 || isTicketVisible(flag)) {
                                p_ticket = p_ticket + formatField(option, value, getText(type, code));
                            }
                        }
                    }
                }
            }
        }

        return p_ticket;
    }
}
