/*
 * Holds magnetic-stripe card data: account number, track 2 and 3 strings, cardholder name, service
 * code, and the SRED and PIN values with their KSN strings. The track-2 constructor gets the
 * account number, scheme, format and service code from one string, in that order, because each
 * step feeds the next. It does this through CardHelper, parseFormat and
 * MagstripeServiceCodeFactory. The account-and-service-code constructor skips track parsing and
 * fixes the format to ISO. Later data is added through setters or mergeWithMagstripeInformation,
 * which keeps existing values where the incoming ones are null.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.magstripe.DummySignatureMagstripeServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.CardHelper;

public class MagstripeInformation {
    /**
     * parseFormat classes an American Express masked track-2 string shorter than this as ANSI, and
     * one of this length or longer as ISO.
     */
    private static final int AMEX_ISO_TRACK_LENGTH = 37;
    private String mMaskedAccountNumber;
    private MagstripeServiceCode mServiceCode;
    private String mSredData, mSredKSN, mPinData, mPinKSN;
    private String mMaskedTrack2, mTrack3;
    private String mCardholderName;
    private byte[] mRawTrack2;
    /**
     * Only the two parsing constructors set this, and nothing changes it afterwards. The
     * no-argument constructor leaves it null, and mergeWithMagstripeInformation does not carry it
     * over.
     */
    private Format mFormat;

    public MagstripeInformation() {
    }

    /**
     * The stored track 2 is the value returned by CardHelper.maskTrack2Data. The account number,
     * scheme and service code are all read from that result, not from the argument.
     */
    public MagstripeInformation(String maskedTrack2) {
        mMaskedTrack2 = CardHelper.maskTrack2Data(maskedTrack2);
        mMaskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(mMaskedTrack2);
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(mMaskedAccountNumber);
        mFormat = parseFormat(scheme, mMaskedTrack2);
        // Only ISO tracks get a parsed service code, and an ANSI track gets the dummy signature
        // code instead. On the ISO path the factory returns null when the parsed service code is
        // null, so mServiceCode can still be null here.
        if(mFormat == Format.ISO) {
            mServiceCode = MagstripeServiceCodeFactory.build(
                    scheme,
                    CardHelper.parseServiceCodeFromTrack2(mMaskedTrack2));
        } else {
            mServiceCode = new DummySignatureMagstripeServiceCode();
        }
    }

    /**
     * Track 2 stays null here. A null serviceCode gives the dummy signature code, while a non-null
     * one goes through the factory with the scheme found from the stored account number.
     */
    public MagstripeInformation(String accountNumber, String serviceCode) {
        mMaskedAccountNumber = CardHelper.maskAccountNumber(accountNumber);
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(mMaskedAccountNumber);
        mFormat = Format.ISO;
        if(serviceCode != null) {
            mServiceCode = MagstripeServiceCodeFactory.build(scheme, serviceCode);
        } else {
            mServiceCode = new DummySignatureMagstripeServiceCode();
        }
    }

    /**
     * Starts from ISO so that a scheme constant not listed in the switch also yields ISO, and only
     * American Express can give ANSI. For example, an American Express track of 36 characters
     * gives ANSI and one of 40 gives ISO. A null scheme makes the switch throw
     * NullPointerException.
     */
    private Format parseFormat(PaymentDetailsScheme scheme, String maskedTrack2) {
        Format format = Format.ISO;
        switch(scheme) {
            case AMERICAN_EXPRESS:
                if(maskedTrack2.length() < AMEX_ISO_TRACK_LENGTH) {
                    format = Format.ANSI;
                } else {
                    format = Format.ISO;
                }
                break;
            case DINERS:
            case DISCOVER:
            case JCB:
            case MAESTRO:
            case MASTERCARD:
            case VISA:
            case VISA_ELECTRON:
            case UNION_PAY:
            case UNKNOWN:
                format = Format.ISO;
                break;
        }
        return format;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return mMaskedTrack2;
    }

    public String getPinData() {
        return mPinData;
    }

    public String getPinKSN() {
        return mPinKSN;
    }

    public byte[] getRawTrack2() {
        return mRawTrack2;
    }

    public MagstripeServiceCode getServiceCode() {
        return mServiceCode;
    }

    public String getSredData() {
        return mSredData;
    }

    public String getSredKSN() {
        return mSredKSN;
    }

    public String getTrack3() {
        return mTrack3;
    }

    /**
     * Copies each non-null field of the argument over this object's field, and leaves a field
     * unchanged when the incoming value is null. A null argument changes nothing, and mRawTrack2
     * and mFormat are never copied.
     */
    public void mergeWithMagstripeInformation(MagstripeInformation magstripeInformation) {
        if(magstripeInformation != null) {
            if(magstripeInformation.mMaskedAccountNumber != null) {
                mMaskedAccountNumber = magstripeInformation.mMaskedAccountNumber;
            }
            if(magstripeInformation.mServiceCode != null) {
                mServiceCode = magstripeInformation.mServiceCode;
            }
            if(magstripeInformation.mSredData != null) {
                mSredData = magstripeInformation.mSredData;
            }
            if(magstripeInformation.mSredKSN != null) {
                mSredKSN = magstripeInformation.mSredKSN;
            }
            if(magstripeInformation.mPinData != null) {
                mPinData = magstripeInformation.mPinData;
            }
            if(magstripeInformation.mPinKSN != null) {
                mPinKSN = magstripeInformation.mPinKSN;
            }
            if(magstripeInformation.mMaskedTrack2 != null) {
                mMaskedTrack2 = magstripeInformation.mMaskedTrack2;
            }
            if(magstripeInformation.mTrack3 != null) {
                mTrack3 = magstripeInformation.mTrack3;
            }
            if(magstripeInformation.mCardholderName != null) {
                mCardholderName = magstripeInformation.mCardholderName;
            }
        }
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        mMaskedAccountNumber = maskedAccountNumber;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    public void setPinData(String pinData) {
        mPinData = pinData;
    }

    public void setPinKSN(String pinKSN) {
        mPinKSN = pinKSN;
    }

    public void setRawTrack2(byte[] rawTrack2) {
        mRawTrack2 = rawTrack2;
    }

    public void setServiceCode(MagstripeServiceCode serviceCode) {
        mServiceCode = serviceCode;
    }

    public void setSredData(String sredData) {
        mSredData = sredData;
    }

    public void setSredKSN(String sredKSN) {
        mSredKSN = sredKSN;
    }

    public void setTrack3(String track3) {
        mTrack3 = track3;
    }

    @Override
    public String toString() {
        // mRawTrack2 is left out of this text.
        return "MagstripeInformation{" +
                "mMaskedAccountNumber='" + mMaskedAccountNumber + '\'' +
                ", mServiceCode=" + mServiceCode +
                ", mSredData='" + mSredData + '\'' +
                ", mSredKSN='" + mSredKSN + '\'' +
                ", mPinData='" + mPinData + '\'' +
                ", mPinKSN='" + mPinKSN + '\'' +
                ", mMaskedTrack2='" + mMaskedTrack2 + '\'' +
                ", mTrack3='" + mTrack3 + '\'' +
                ", mCardholderName='" + mCardholderName + '\'' +
                ", mFormat=" + mFormat +
                '\'' +
                '}';
    }

    /**
     * ANSI comes only from parseFormat for short American Express tracks, and every other parsed
     * case is ISO.
     */
    public enum Format {
        ISO, ANSI;
    }
}
