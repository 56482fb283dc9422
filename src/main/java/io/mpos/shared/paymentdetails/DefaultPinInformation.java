/*
 * Holds the status of a PIN entry and the number of digits entered. constructPINEntryText turns
 * any PinInformation into two display lines: an English status text and one star for each digit.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import java.util.Locale;

/**
 * State of a PIN entry: its status and how many digits were entered.
 */
public class DefaultPinInformation implements PinInformation {

    private final PinInformationStatus mStatus;
    private final int mDigits;

    public DefaultPinInformation(PinInformationStatus status, int digits) {
        mStatus = status;
        mDigits = digits;
    }

    @Override
    public PinInformationStatus getStatus() {
        return mStatus;
    }

    @Override
    public int getDigits() {
        return mDigits;
    }

    /**
     * Two lines for the display: what happened, and a star for every digit entered.
     */
    public static String[] constructPINEntryText(PinInformation pinInformation, int lineWidth, Locale locale) {
        String status;
        // Only INCORRECT, LAST_TRY and COMPLETED get their own text; any other status shows "Enter
        // PIN".
        switch (pinInformation.getStatus()) {
            case INCORRECT:
                status = "Incorrect PIN";
                break;
            case LAST_TRY:
                status = "Last PIN try";
                break;
            case COMPLETED:
                status = "PIN entered";
                break;
            default:
                status = "Enter PIN";
                break;
        }
        StringBuilder stars = new StringBuilder();
        // For example, getDigits() of 4 gives "****". A value of 0 or less gives an empty second
        // line, because the loop never runs.
        for (int i = 0; i < pinInformation.getDigits(); i++) {
            stars.append('*');
        }
        return new String[]{status, stars.toString()};
    }
}
