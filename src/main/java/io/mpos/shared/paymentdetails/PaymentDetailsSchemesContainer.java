package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import java.util.Arrays;
import java.util.List;

/**
 * What identifies the cards of a scheme: the AIDs of its chip applications and the ranges of the first six digits (BIN) of its account numbers.
 */
public class PaymentDetailsSchemesContainer {

    private static final int[][] NONE = new int[0][];

    private final String[] mAids;
    private final int[][] mBinRanges;
    private final int[][] mBinExcludes;
    private final int[] mCoBrandedBins;
    private final PaymentDetailsScheme mScheme;

    public PaymentDetailsSchemesContainer(PaymentDetailsScheme scheme) {
        mScheme = scheme;
        switch (scheme) {
            case VISA:
                mAids = new String[]{"A0000000031010"};
                mBinRanges = new int[][]{{400000, 499999}};
                mBinExcludes = NONE;
                break;
            case VISA_ELECTRON:
                mAids = new String[]{"A0000000032010"};
                mBinRanges = new int[][]{{417500, 417500}, {402600, 402699}, {450800, 450899}, {484400, 484499}, {491300, 491399}, {491700, 491799}};
                mBinExcludes = NONE;
                break;
            case MASTERCARD:
                mAids = new String[]{"A0000000041010"};
                mBinRanges = new int[][]{{510000, 559999}, {222100, 272099}};
                mBinExcludes = NONE;
                break;
            case MAESTRO:
                mAids = new String[]{"A0000000043060"};
                mBinRanges = new int[][]{{500000, 509999}, {560000, 699999}};
                mBinExcludes = new int[][]{{601100, 601199}, {620000, 629999}, {644000, 659999}};
                break;
            case AMERICAN_EXPRESS:
                mAids = new String[]{"A00000002501"};
                mBinRanges = new int[][]{{340000, 349999}, {370000, 379999}};
                mBinExcludes = NONE;
                break;
            case DINERS:
                mAids = new String[]{"A0000001523010"};
                mBinRanges = new int[][]{{300000, 305999}, {360000, 369999}, {380000, 399999}};
                mBinExcludes = NONE;
                break;
            case DISCOVER:
                mAids = new String[]{"A0000001523010", "A0000003241010"};
                mBinRanges = new int[][]{{601100, 601199}, {644000, 659999}};
                mBinExcludes = NONE;
                break;
            case JCB:
                mAids = new String[]{"A0000000651010"};
                mBinRanges = new int[][]{{352800, 358999}};
                mBinExcludes = NONE;
                break;
            case UNION_PAY:
                mAids = new String[]{"A000000333010101", "A000000333010102"};
                mBinRanges = new int[][]{{620000, 629999}};
                mBinExcludes = NONE;
                break;
            default:
                mAids = new String[0];
                mBinRanges = null;
                mBinExcludes = null;
                break;
        }
        mCoBrandedBins = new int[0];
    }

    /**
     * Every scheme but UNKNOWN; schemes with narrower ranges come before the broader ones they lie in.
     */
    /**
     * The brand code under which the payment gateway knows the scheme; null for UNKNOWN.
     */
    public String getBrand() {
        switch (mScheme) {
            case VISA: return "VISA";
            case VISA_ELECTRON: return "VISAELECTRON";
            case MASTERCARD: return "MASTER";
            case MAESTRO: return "MAESTRO";
            case AMERICAN_EXPRESS: return "AMEX";
            case DINERS: return "DINERS";
            case DISCOVER: return "DISCOVER";
            case JCB: return "JCB";
            case UNION_PAY: return "CHINAUNIONPAY";
            default: return null;
        }
    }

    /**
     * The payment method at the gateway: DC (debit card) for the debit schemes, CC (credit card) for the others; null for UNKNOWN.
     */
    public String getMethod() {
        switch (mScheme) {
            case UNKNOWN: return null;
            case VISA_ELECTRON:
            case MAESTRO: return "DC";
            default: return "CC";
        }
    }

    public static List<PaymentDetailsScheme> getAllValidSchemes() {
        return Arrays.asList(PaymentDetailsScheme.VISA_ELECTRON, PaymentDetailsScheme.VISA, PaymentDetailsScheme.MASTERCARD,
                PaymentDetailsScheme.AMERICAN_EXPRESS, PaymentDetailsScheme.DINERS, PaymentDetailsScheme.DISCOVER,
                PaymentDetailsScheme.JCB, PaymentDetailsScheme.UNION_PAY, PaymentDetailsScheme.MAESTRO);
    }

    public String[] getAids() {
        return mAids;
    }

    /**
     * Inclusive ranges of the first six digits; null for none.
     */
    public int[][] getBINNumberRanges() {
        return mBinRanges;
    }

    public int[][] getBINNumberExcludes() {
        return mBinExcludes;
    }

    /**
     * BINs (4 to 6 digits) of co-branded magstripe cards that belong to this scheme although they lie in the ranges of another.
     */
    public int[] getMagstripeCoBrandedBins() {
        return mCoBrandedBins;
    }
}
