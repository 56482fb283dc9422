/*
 * Holds chip-read card data as strings that are either masked or encrypted. Every field starts as
 * null and stays null until its setter is called; no setter checks its input.
 * PaymentDetailsIccWrapper stores an instance in the payment details' data map under
 * "icc.information".
 */
package io.mpos.shared.paymentdetails;

/**
 * Card data read from the chip, masked or encrypted.
 */
public class IccInformation {

    /**
     * All fields are plain mutable strings with no validation, so callers must check for null
     * before use.
     */
    private String mCardSequenceNumber;
    private String mExpirationDate;
    private String mMaskedAccountNumber;
    private String mMaskedTrack2;
    private String mSredData;
    private String mSredKSN;
    private String mPinData;
    private String mPinKSN;
    private String mCardholderName;

    public String getCardSequenceNumber() {
        return mCardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        mCardSequenceNumber = cardSequenceNumber;
    }

    /**
     * YYMMDD.
     */
    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        mMaskedAccountNumber = maskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return mMaskedTrack2;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    /**
     * Card data encrypted by the accessory (SRED), hex.
     */
    public String getSredData() {
        return mSredData;
    }

    public void setSredData(String sredData) {
        mSredData = sredData;
    }

    public String getSredKSN() {
        return mSredKSN;
    }

    public void setSredKSN(String sredKSN) {
        mSredKSN = sredKSN;
    }

    /** The encrypted online PIN block, as hex text. */
    public void setPinData(String pinData) {
        mPinData = pinData;
    }

    public void setPinKSN(String pinKSN) {
        mPinKSN = pinKSN;
    }

    public String getPinData() {
        return mPinData;
    }

    public String getPinKSN() {
        return mPinKSN;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }
}
