/*
 * Bundles merchant credentials and three flags for starting a transaction, made Parcelable so it
 * can be passed between Android components. The Parcel constructor reads the two strings and three
 * flags in the same order writeToParcel writes them, and booleans travel as single bytes.
 */
package com.lordevia.ezcorelib.transaction;

import android.os.Parcel;
import android.os.Parcelable;

public class TphTransactionParams implements Parcelable {
    public String acqMerchantId;
    public String acqMerchantSecret;
    public boolean useTips;
    public boolean isLive;
    public boolean thirdPartyApp;

    public TphTransactionParams() {
        // Default constructor
    }

    // Parcel part
    public static final Parcelable.Creator<TphTransactionParams> CREATOR = new Parcelable.Creator<TphTransactionParams>() {
        public TphTransactionParams createFromParcel(Parcel in) {
            return new TphTransactionParams(in);
        }

        public TphTransactionParams[] newArray(int size) {
            return new TphTransactionParams[size];
        }
    };

    // Constructor that takes a Parcel and gives you an object populated with its values
    protected TphTransactionParams(Parcel in) {
        acqMerchantId = in.readString();
        acqMerchantSecret = in.readString();
        // Any non-zero byte reads as true, while writeToParcel only ever writes 1 or 0.
        useTips = in.readByte() != 0;
        isLive = in.readByte() != 0;
        thirdPartyApp = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(acqMerchantId);
        dest.writeString(acqMerchantSecret);
        // Each boolean is encoded as one byte, in the order useTips, isLive, thirdPartyApp, which
        // the Parcel constructor must match.
        dest.writeByte((byte) (useTips ? 1 : 0));
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeByte((byte) (thirdPartyApp ? 1 : 0));
    }
}
