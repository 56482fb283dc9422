/*
 * Holds one transaction record as public mutable fields and carries it between Android components
 * through Parcelable. TransactionUtils.parseRecord fills it from a server JSON record, keeping
 * amounts and dates as preformatted strings rather than numbers. writeToParcel and the Parcel
 * constructor must write and read fields in exactly the same order and types, because a Parcel is
 * positional and carries no field names. trace dumps a subset of fields to the debug log.
 */
package com.lordevia.ezcorelib.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordevia.ezcorelib.logging.EZLog;

public class TphTransaction implements Parcelable {
    /**
     * Holds one of the TphConstatnts.TRANSACTION_RESULT codes and defaults to 0, which is
     * TRANSACTION_RESULT_PENDING.
     */
    public int result;
    /**
     * Holds one of the TphConstatnts payment type codes. It defaults to 0, which is MOBILE_PAYMENT
     * rather than UNKNOWN_TYPE.
     */
    public int paymentType;

    public long transactionTimeInMilliSeconds;

    public String acqTransactionId;
    public String merchantId;
    public String tphTransactionId;

    /**
     * Amounts are strings with exactly two decimals as produced by
     * AmountUtils.formatBigDecimalAsString, e.g. "12.50". parseRecord leaves base, surcharge and
     * extra null when the value is not above zero.
     */
    public String baseAmount;
    public String surchargeAmount;
    public String totalAmount;
    public String extraAmount;
    public String currency;

    public String comments;

    /**
     * Dates are display strings already localized by DateUtils.parseServerDate, not raw server
     * timestamps. A date that cannot be parsed ends up as an empty string.
     */
    public String dateInitiated;
    public String dateCompleted;
    public String dateLastUpdated;

    /**
     * parseRecord fills pan and cardScheme only for card payments and phone only for mobile
     * payments.
     */
    public String pan;
    public String cardScheme;
    public String entryMode;
    public String aid;
    public String verificationMethod;

    public String phone;

    public String salesLocationId;
    public String terminalId;

    public String originalAcqTransactionId;
    public String refundStatus;

    /**
     * Leaves every field at its default: the ints and the long are 0 and the strings are null.
     */
    public TphTransaction() {
        // Default constructor
    }

    // Parcel part
    public static final Parcelable.Creator<TphTransaction> CREATOR = new Parcelable.Creator<TphTransaction>() {
        // Called by the Android framework to rebuild an instance from a Parcel; it delegates to
        // the protected Parcel constructor.
        public TphTransaction createFromParcel(Parcel in) {
            return new TphTransaction(in);
        }

        public TphTransaction[] newArray(int size) {
            return new TphTransaction[size];
        }
    };

    // Constructor that takes a Parcel and gives you an object populated with its values
    protected TphTransaction(Parcel in) {
        // Reads in the exact order writeToParcel writes: two ints, one long, then 22 strings.
        // extraAmount precedes totalAmount and merchantId comes after phone, unlike the
        // declaration order. Any new field must be added at the same position on both sides.
        result = in.readInt();
        paymentType = in.readInt();
        transactionTimeInMilliSeconds = in.readLong();
        acqTransactionId = in.readString();
        tphTransactionId = in.readString();
        baseAmount = in.readString();
        surchargeAmount = in.readString();
        extraAmount = in.readString();
        totalAmount = in.readString();
        currency = in.readString();
        comments = in.readString();
        dateInitiated = in.readString();
        dateCompleted = in.readString();
        dateLastUpdated = in.readString();
        pan = in.readString();
        cardScheme = in.readString();
        entryMode = in.readString();
        aid = in.readString();
        verificationMethod = in.readString();
        phone = in.readString();
        merchantId = in.readString();
        salesLocationId = in.readString();
        terminalId = in.readString();
        originalAcqTransactionId = in.readString();
        refundStatus = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Logs fifteen fields one per line, each prefixed by a space and without labels, so the output
     * can only be read by position.
     */
    public void trace() {
        EZLog.d(" " + dateInitiated);
        EZLog.d(" " + result);
        EZLog.d(" " + totalAmount);
        EZLog.d(" " + pan);
        EZLog.d(" " + cardScheme);
        EZLog.d(" " + phone);
        EZLog.d(" " + acqTransactionId);
        EZLog.d(" " + tphTransactionId);
        EZLog.d(" " + paymentType);
        EZLog.d(" " + baseAmount);
        EZLog.d(" " + surchargeAmount);
        EZLog.d(" " + dateCompleted);
        EZLog.d(" " + dateLastUpdated);
        EZLog.d(" " + currency);
        EZLog.d(" " + extraAmount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field by field. writeString accepts null and
        // readString gives it back, so unset strings survive the round trip as null.
        dest.writeInt(result);
        dest.writeInt(paymentType);
        dest.writeLong(transactionTimeInMilliSeconds);
        dest.writeString(acqTransactionId);
        dest.writeString(tphTransactionId);
        dest.writeString(baseAmount);
        dest.writeString(surchargeAmount);
        dest.writeString(extraAmount);
        dest.writeString(totalAmount);
        dest.writeString(currency);
        dest.writeString(comments);
        dest.writeString(dateInitiated);
        dest.writeString(dateCompleted);
        dest.writeString(dateLastUpdated);
        dest.writeString(pan);
        dest.writeString(cardScheme);
        dest.writeString(entryMode);
        dest.writeString(aid);
        dest.writeString(verificationMethod);
        dest.writeString(phone);
        dest.writeString(merchantId);
        dest.writeString(salesLocationId);
        dest.writeString(terminalId);
        dest.writeString(originalAcqTransactionId);
        dest.writeString(refundStatus);

    }
}
