/*
 * Checks card and pinpad state for payment. It tests whether the pinpad has a usable serial,
 * whether a card's yyMM expiry month has passed, a Luhn checksum with an adjustable last digit,
 * and a status code for raw card track data. The card check compares the first four characters
 * with the meter serial. When the meter's lock state is positive, it also runs the Luhn check on
 * the part before '='.
 */
package ifac.td.taxi.validation;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.td.taxi.MeterConfig;

import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.view.activity.TDActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class ValidationUtils2 {

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int RESULT_INVALID = -1;

    public static boolean isPinPadReady() {
        return PinPadLorlavan.getSerialNumber() != null &&
                PinPadLorlavan.getSerialNumber().length() >= 6 &&
                TDActivity.getCodeContadoFecha() == MODE_ONE;
    }

    /**
     * Both dates are reduced to month precision, so a card expiring this month is not yet expired.
     * Two-digit years fall in the century starting in 1950, so "2512" is December 2025.
     */
    public static boolean isExpired(@NonNull String yymm) {
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyMM");
        yearFormat.set2DigitYearStart(new GregorianCalendar(1950, 1, 1).getTime());
        Date expirationDate = new Date();
        Date currentDate = new Date();

        try {
            expirationDate = yearFormat.parse(yymm);
            currentDate = yearFormat.parse(yearFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate.after(expirationDate);
    }

    /**
     * Example with subtractValue 0: "18" gives 8 + 1*2 = 10, which is valid; subtractValue 1 makes
     * the last digit 7 and the sum 9, which is invalid. Doubled digits over 9 become s % 10 + 1,
     * so 7 doubles to 14 and counts as 5. A non-digit character throws NumberFormatException.
     */
    public static boolean isLuhnValid(String str, int subtractValue) {
        int multiplier = 1, sum = 0;
        for (int i = str.length() - 1; i >= 0; i--) {
            int s = (Integer.parseInt(str.substring(i, i + 1)));
            if (i == str.length() - 1) {
                s -= subtractValue;
            }
            s *= multiplier;
            if (s > 9) {
                s = (s % 10) + 1;
            }
            sum += s;
            // every second digit from the right is doubled
            multiplier = multiplier == 1 ? 2 : 1;
        }
        return (sum % 10 == 0);
    }

    /*** 1 - modo 1,
    2 - modo 2,
    -1 - tarjeta invalida */
    @CheckResult
    public static int checkCardStatus(String data) {
        int cardState = MODE_ONE;

        if (data != null && data.length() >= 9 && data.split("=").length >= 2) {
            String clubNumber = data.substring(0, 4);
            String expireDate = data.split("=")[1].substring(0, 4);

            boolean isLuhnValid = true;
            if (MeterConfig.getLockState() > 0) {
                isLuhnValid = isLuhnValid(data.split("=")[0], MeterConfig.getLockState() - 1);
            }

            boolean correctClubId = clubNumber.equals(MeterConfig.getSerial());
            if (correctClubId && isLuhnValid) {
                cardState = isExpired(expireDate) ? MODE_TWO : RESULT_INVALID;
            }
        }

        return cardState;
    }

    public static boolean isModeOne() {
        return TDActivity.getCodeContadoFecha() == MODE_ONE;
    }

    public static boolean isModeTwo() {
        return TDActivity.getCodeContadoFecha() == MODE_TWO;
    }
}
