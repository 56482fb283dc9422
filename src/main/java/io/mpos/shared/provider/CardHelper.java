/*
 * Identifies payment card schemes and masks or splits card data. Track 2 strings are parsed with
 * one regex into account number, expiry and service code. An account number's first six digits are
 * compared against inclusive range tables, held either here or in PaymentDetailsSchemesContainer,
 * to decide whether a scheme fits. schemeForAccountNumber tries co-branded BINs before plain
 * ranges, while schemeForAid narrows candidates by AID prefix and uses the account number or track
 * 2 only to break ties. Masking keeps at most the first six and last four digits visible.
 */
package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardHelper {

    private static final String AID_EMV_MASTERCARD = "a0000000041010";
    private static final String AID_EMV_MAESTRO = "a0000000043060";
    private static final String AID_EMV_VISA_ELECTRON = "a0000000032010";
    private static final String AID_EMV_GIROCARD_LASTSCHRIFT = "a0000003591010028001";

    private static final String TAG = "CardHelper";

    private static final String ACCOUNT_NUMBER_MASKED_CHAR = "X";

    private static final int MAGSTRIPE_VISA_PREFIXES_COUNT = 1;
    /**
     * Each row is an inclusive {min, max} pair of six-digit prefixes, read by isNumberInRange.
     */
    private static final int[][] MAGSTRIPE_VISA_PREFIXES_RANGE = {
            {400000, 499999} };
    private static final int MAGSTRIPE_MASTERCARD_PREFIXES_COUNT = 1;
    private static final int[][] MAGSTRIPE_MASTERCARD_PREFIXES_RANGE = {
            {510000, 559999} };
    private static final int MAGSTRIPE_MAESTRO_PREFIXES_COUNT = 2;
    private static final int[][] MAGSTRIPE_MAESTRO_PREFIXES = {
            {500000, 509999},
            {560000, 699999} };
    private static final int MAGSTRIPE_MAESTRO_PREFIX_RANGE_EXCLUSION_COUNT = 7;
    /**
     * Subtracted from the Maestro ranges in isInMaestroRange; a prefix here is not Maestro even if
     * it lies inside a Maestro range.
     */
    private static final int[][] MAGSTRIPE_MAESTRO_PREFIX_RANGE_EXCLUSION = {
            {601100, 601109},
            {601120, 601149},
            {601174, 601174},
            {601177, 601179},
            {601186, 601199},
            {644000, 649999},
            {650000, 659999} };

    private static final int MAGSTRIPE_GIROCARD_MAESTRO_PREFIXES_COUNT = 2;
    private static final int[][] MAGSTRIPE_GIROCARD_MAESTRO_PREFIXES = {
            {672000, 672999},
            {680000, 680999} };
    private static final int MAGSTRIPE_GIROCARD_VPAY_PREFIXES_COUNT = 7;
    private static final int[][] MAGSTRIPE_GIROCARD_VPAY_PREFIXES = {
            {466600, 466699},
            {466900, 466999},
            {458900, 458999},
            {458600, 458699},
            {482200, 482299},
            {471100, 471199},
            {482500, 482599} };

    /**
     * Groups: 2 = first six digits, 3 = middle digits, 4 = last four before the '=' or 'D'
     * separator, 5 = four expiry characters or '=', 6 = three service-code characters or '=', 7 =
     * the rest up to '?'. Example: "1234567890123456=2512101" gives "123456", "789012", "3456",
     * "2512", "101", "".
     */
    private static final Pattern TRACK2_REGEX = Pattern.compile(";?(([0-9]{6})(.*)([0-9]{4})[=D](.{4}|=)(.{3}|=)([^\\?]*))\\??.*");
    /**
     * Needs at least ten characters: six leading digits, anything, then four trailing digits.
     */
    private static final Pattern ACCOUNT_NUMBER_REGEX = Pattern.compile("^([0-9]{6})(.*)([0-9]{4})$");

    /**
     * Returns 0 for null, for input shorter than six characters, and for anything the
     * account-number regex rejects, such as a nine-digit number. The local range tables all start
     * at 400000 or above, so 0 falls in none of them.
     */
    private static int firstSixDigitsFromAccountNumber(String number) {
        int retVal = 0;

        if (number != null) {
            if (number.length() >= 6) {
                Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(number);

                if (matcher.matches()) {
                    String firstSixDigitsString = matcher.group(1);

                    if (firstSixDigitsString.length() == 6) {
                        retVal = Integer.parseInt(firstSixDigitsString);
                    }
                }
            }
        }
        return retVal;
    }

    public static int firstThreeDigitsFromAccountNumber(String number) {
        int retVal = 0;

        if (number != null) {
            if (number.length() >= 3) {
                String substring = number.substring(0, 3);
                // parseInt throws NumberFormatException if the first three characters are not
                // digits; for example "541x..." gives 541 only if those three are numeric.
                retVal = Integer.parseInt(substring);
            }
        }

        return retVal;
    }

    public static int firstTwoDigitsFromAccountNumber(String number) {
        int retVal = 0;

        if (number != null) {
            if (number.length() >= 2) {
                String substring = number.substring(0, 2);
                retVal = Integer.parseInt(substring);
            }
        }

        return retVal;
    }

    public static boolean isInELVRange(int bin) {
        // Example: BIN 672345 lies in the girocard Maestro table, so the VPay table is not
        // checked.
        boolean isInELVRange = isNumberInRange(MAGSTRIPE_GIROCARD_MAESTRO_PREFIXES, bin);
        if (!isInELVRange) {
            isInELVRange = isNumberInRange(MAGSTRIPE_GIROCARD_VPAY_PREFIXES, bin);
        }

        return isInELVRange;
    }

    public static boolean isInMaestroRange(int bin) {
        // Example: 601105 lies inside 560000–699999 but also inside the 601100–601109 exclusion,
        // so it is not Maestro; 570000 is.
        return isNumberInRange(MAGSTRIPE_MAESTRO_PREFIXES, bin) && !(isNumberInRange(MAGSTRIPE_MAESTRO_PREFIX_RANGE_EXCLUSION, bin));
    }

    public static boolean isInMasterCardRange(int bin) {
        return isNumberInRange(MAGSTRIPE_MASTERCARD_PREFIXES_RANGE, bin);
    }

    public static boolean isInVISARange(int bin) {
        return isNumberInRange(MAGSTRIPE_VISA_PREFIXES_RANGE, bin);
    }

    /**
     * Bounds are inclusive and the first matching row wins; an empty table returns false.
     */
    private static boolean isNumberInRange(int[][] range, int number) {
        boolean isInRange = false;

        for (int i = 0; i < range.length; i++) {
            int minimum = range[i][0];
            int maximum = range[i][1];

            if (minimum <= number && number <= maximum) {
                isInRange = true;
                break;
            }
        }

        return isInRange;
    }

    public static boolean isSchemeCoBrandCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String number) {
        boolean retVal = false;
        Log.doLogSensitive(TAG, "checking if number=" + number + " co-brandedly matches scheme=" + scheme, 2);

        int firstSixDigits = firstSixDigitsFromAccountNumber(number);

        PaymentDetailsSchemesContainer paymentDetailsSchemesContainer = new PaymentDetailsSchemesContainer(scheme);
        int[] bins = paymentDetailsSchemesContainer.getMagstripeCoBrandedBins();

        // Container BINs may be four, five or six digits long; the length is inferred from the
        // value, so anything under 10000 counts as four digits.
        for (int bin : bins) {
            int binLength = 6;
            if (bin < 10000) {
                binLength = 4;
            } else if (bin < 100000) {
                binLength = 5;
            }

            // Cuts the six-digit prefix down to the BIN's length by integer division. Example: BIN
            // 6763 and prefix 676312 give 676312 / 100 = 6763, which matches.
            int binSection = firstSixDigits;
            if(binLength == 5) {
                binSection = binSection / 10;
            } else if(binLength == 4) {
                binSection = binSection / 100;
            }

            if(binSection == bin) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    public static boolean isSchemeCoBrandCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Log.doLogSensitive(TAG, "checking if scheme=" + scheme + " is co-brand compatible with track2=" + track2, 2);

        String number = parseAccountNumberFromTrack2(track2);

        return isSchemeCoBrandCompatibleWithAccountNumber(scheme, number);
    }

    public static boolean isSchemeCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String number) {
        Log.doLogSensitive(TAG, "checking if number=" + number + " matches scheme=" + scheme, 2);

        int firstSixDigits = firstSixDigitsFromAccountNumber(number);

        PaymentDetailsSchemesContainer paymentDetailsSchemesContainer = new PaymentDetailsSchemesContainer(scheme);
        int[][] bin = paymentDetailsSchemesContainer.getBINNumberRanges();
        int[][] exclude = paymentDetailsSchemesContainer.getBINNumberExcludes();

        boolean inRange = false;
        // A missing range table counts as not in range, so the scheme is rejected; a missing
        // exclusion table counts as nothing excluded.
        if(bin!=null) {
            inRange = isNumberInRange(bin, firstSixDigits);
        }

        boolean inExclude = false;
        if(exclude!=null) {
            inExclude = isNumberInRange(exclude, firstSixDigits);
        }

        // scheme is reused as the result flag: set to null when rejected, and the return value
        // tests it for null.
        if (!inRange || inExclude)
            scheme = null;

        Log.t(TAG, "compatible scheme=" + scheme);

        return scheme != null;
    }

    public static boolean isSchemeCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Log.doLogSensitive(TAG, "checking if scheme=" + scheme + " is compatible with track2=" + track2, 2);

        // An unparseable track 2 yields "", which gives a prefix of 0 in the account-number check.
        String number = parseAccountNumberFromTrack2(track2);

        return isSchemeCompatibleWithAccountNumber(scheme, number);
    }

    public static String maskAccountNumber(String str) {
        //assumption - numbers have 6 digits at beginning and 4 digits at the end
        Log.doLogSensitive(TAG, "generating masked number, basis is " + str, 2);

        if (str == null) {
            return null;
        }

        // Input the regex rejects, such as fewer than ten characters, is returned unchanged and
        // unmasked.
        Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(str);
        if (matcher.matches()) {
            String pre = matcher.group(1);
            String calcNumber = matcher.group(2);
            String post = matcher.group(3);

            StringBuilder builder = new StringBuilder();

            builder.append(pre);

            int length = calcNumber.length();
            // Example: "1234567890123456" becomes "123456XXXXXX3456".
            builder.append(Helper.fillStringWithCharacter(length, ACCOUNT_NUMBER_MASKED_CHAR));

            builder.append(post);

            //success
            str = builder.toString();
            Log.doLogSensitive(TAG, "got converted to: " + str, 2);

        }

        return str;
    }

    public static String maskTrack2Data(String track2) {
        Log.doLogSensitive(TAG, "generating masked track2, basis is " + track2, 2);

        if (track2 == null) {
            return null;
        }
        Matcher matcher = TRACK2_REGEX.matcher(track2);
        String part1;
        String part2;
        if (matcher.matches()) {
            // The account number is rebuilt without the leading ';', and the rest without any
            // trailing '?', so those are dropped from the result.
            part1 = matcher.group(2) + matcher.group(3) + matcher.group(4);
            part2 = matcher.group(5) + matcher.group(6) + matcher.group(7);

            // The separator is always written as 'D'. Example: "1234567890123456=2512101" becomes
            // "123456XXXXXX3456D2512101".
            track2 = maskAccountNumber(part1) + "D" + part2;
            Log.doLogSensitive(TAG, "got converted to: " + track2, 2);

        }

        return track2;
    }

    public static String maskedAccountNumberForReceiptFromAccountNumber(String str) {
        //assumption - numbers have 6 digits at beginning and 4 digits at the end
        Log.doLogSensitive(TAG, "generating masked number for receipt, basis is " + str, 2);

        if (str == null) {
            return null;
        }

        Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(str);
        if (matcher.matches()) {
            String pre = matcher.group(1);
            String calcNumber = matcher.group(2);
            String post = matcher.group(3);

            StringBuilder builder = new StringBuilder();

            // Unlike maskAccountNumber, the first six digits are masked too, so only the last four
            // stay visible: "XXXXXXXXXXXX3456".
            builder.append(Helper.fillStringWithCharacter(pre.length(), ACCOUNT_NUMBER_MASKED_CHAR));

            int length = calcNumber.length();
            builder.append(Helper.fillStringWithCharacter(length, ACCOUNT_NUMBER_MASKED_CHAR));

            builder.append(post);

            //success
            str = builder.toString();
            Log.doLogSensitive(TAG, "got converted to: " + str, 2);

        }

        return str;
    }

    public static String nameForAID(byte[] aid, String accountNumber, String track2) {
        PaymentDetailsScheme scheme = schemeForAid(aid, accountNumber, track2);
        // schemeForAid returns UNKNOWN rather than null when no scheme fits, so name() gets a
        // value whenever the candidate list holds no null.
        return scheme.name();
    }

    public static String parseAccountNumberFromTrack2(final String track2) {
        if (track2 == null) {
            // Returns "" rather than null for null or unmatched input, unlike the expiry and
            // service-code parsers, which return null.
            return "";
        }

        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return "";
        }

        String part1 = matcher.group(2);
        String part2 = matcher.group(3);
        String part3 = matcher.group(4);

        StringBuilder sb = new StringBuilder();
        sb.append(part1);
        sb.append(part2);
        sb.append(part3);

        String number = sb.toString();

        Log.doLogSensitive(TAG, "foundNumberFromTrack2=" + track2 + " number=" + number, 2);

        return number;
    }

    public static String parseExpiryDateFromTrack2(final String track2) {
        if (track2 == null) {
            return null;
        }

        String emvDate = null;

        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (matcher.matches()) {
            // Returns the four raw characters of group 5, or "=" when that alternative matched;
            // the content is not validated.
            emvDate = matcher.group(5);
            Log.t(TAG, "found emv date=" + emvDate);
        }

        return emvDate;
    }

    public static String parseServiceCodeFromTrack2(final String track2) {
        if (track2 == null) {
            return null;
        }

        String serviceCode = null;

        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (matcher.matches()) {
            // Returns the three raw characters of group 6, or "=" when that alternative matched.
            serviceCode = matcher.group(6);
            Log.t(TAG, "found service code=" + serviceCode);
        }

        return serviceCode;
    }

    public static PaymentDetailsScheme schemeForAccountNumber(final String number) {
        PaymentDetailsScheme scheme = null;

        List<PaymentDetailsScheme> allSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();
        for (PaymentDetailsScheme s : allSchemes) {
            // Co-branded BINs are tried first, so a co-brand hit wins over a plain range match;
            // among schemes, the order from getAllValidSchemes decides.
            if (isSchemeCoBrandCompatibleWithAccountNumber(s, number)) {
                scheme = s;
                break;
            }
        }

        if (scheme == null) {
            for (PaymentDetailsScheme s : allSchemes) {
                if (isSchemeCompatibleWithAccountNumber(s, number)) {
                    scheme = s;
                    break;
                }
            }
        }

        // Never returns null; UNKNOWN is returned when neither pass matches.
        if (scheme == null) {
            scheme = PaymentDetailsScheme.UNKNOWN;
        }

        return scheme;
    }

    public static PaymentDetailsScheme schemeForAid(byte[] aidBytes, String accountNumber, String track2) {
        PaymentDetailsScheme scheme = null;

        List<PaymentDetailsScheme> schemes = schemesForAid(aidBytes);

        if (schemes.isEmpty()) {
            scheme = PaymentDetailsScheme.UNKNOWN;
        } else if (schemes.size() == 1) {
            //only one scheme supports the given aid
            scheme = schemes.get(0);
        } else {
            //multiple possible schemes
            //let's see if one of them matches with the PAN or with Track2 data
            for (PaymentDetailsScheme sch : schemes) {
                // For each candidate, the account number is tried before track 2; either one being
                // null just skips that check.
                if ((accountNumber != null && isSchemeCompatibleWithAccountNumber(sch, accountNumber))
                        || (track2 != null && isSchemeCompatibleWithTrack2(sch, track2))) {
                    scheme = sch;
                    break;
                }
            }

            //no further detection possibilities, we'll just take the first candidate
            if (scheme == null) {
                // With several candidates and no match, the first one, in getAllValidSchemes
                // order, is returned.
                scheme = schemes.get(0);
            }
        }

        return scheme;
    }

    public static List<PaymentDetailsScheme> schemesForAid(byte[] aidBytes) {
        // startsWith is case-sensitive, so matching depends on this hex string and the container's
        // AID strings using the same letter case.
        String aid = ByteHelper.toHexShortString(aidBytes);

        List<PaymentDetailsScheme> schemes = new ArrayList<>();

        List<PaymentDetailsScheme> allSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();
        for (PaymentDetailsScheme sch : allSchemes) {
            PaymentDetailsSchemesContainer schemeContainer = new PaymentDetailsSchemesContainer(sch);
            String[] aids = schemeContainer.getAids();

            // There is no break, so a scheme is appended once for each of its AIDs that prefixes
            // the given AID and may appear more than once.
            for (String schemeAid : aids) {
                if (aid.startsWith(schemeAid)) {
                    schemes.add(sch);
                }
            }
        }

        return schemes;
    }
}
