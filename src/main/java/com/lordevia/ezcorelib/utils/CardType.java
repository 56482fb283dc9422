/*
 * Maps a raw card number to one of the scheme codes declared here by testing regular expressions
 * in a fixed order, where the first match wins.
 */
package com.lordevia.ezcorelib.utils;

public class CardType {
    public static final int UNKNOWN = 0;
    public static final int MASTERCARD = 1;
    public static final int VISA = 2;
    public static final int JCB = 3;
    public static final int AMEX = 4;
    public static final int DINERS = 5;
    public static final int MAESTRO = 6;

    /**
     * Patterns are tried in the order Visa, Mastercard, JCB, Amex, Diners, Maestro, and the number
     * must be digits only. Visa is a 4 followed by 13 or 16 digits in total, Mastercard is 51 to
     * 55 with 16 digits, and Amex is 34 or 37 with 15 digits. Null or no match gives UNKNOWN.
     */
    public static int determineCardScheme(String rawPan) {
        int scheme = UNKNOWN;

        if (rawPan != null) {
            if (rawPan.matches("^4[0-9]{12}(?:[0-9]{3})?$")) {
                scheme = VISA;
            } else if (rawPan.matches("^5[1-5][0-9]{14}$")) {
                scheme = MASTERCARD;
            } else if (rawPan.matches("^(?:2131|1800|35\\d{3})\\d{11}$")) {
                scheme = JCB;
            } else if (rawPan.matches("^3[47][0-9]{13}$")) {
                scheme = AMEX;
            } else if (rawPan.matches("^3(?:0[0-5]|[68][0-9])[0-9]{11}$")) {
                scheme = DINERS;
            } else if (rawPan.matches("^(5018|5020|5038|5612|5893|6304|6759|6761|6762|6763|0604|6390)\\d+$")) {
                scheme = MAESTRO;
            }
        }

        return scheme;
    }
}
