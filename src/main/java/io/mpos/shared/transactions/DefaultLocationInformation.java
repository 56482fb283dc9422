/*
 * Mutable holder for a longitude, latitude and horizontal accuracy reading. Its merge method
 * copies another reading only when that reading has a position. The no-argument constructor leaves
 * all three values at 0.0.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.LocationInformation;

public class DefaultLocationInformation implements LocationInformation {

    double mHorizontalAccuracy;
    double mLongitude;
    double mLatitude;

    public DefaultLocationInformation() {

    }

    /**
     * Longitude comes before latitude in this parameter order, unlike the usual latitude,
     * longitude ordering.
     */
    public DefaultLocationInformation(double longitude, double latitude, double horizontalAccuracy) {
        mLongitude = longitude;
        mLatitude = latitude;
        mHorizontalAccuracy = horizontalAccuracy;
    }

    @Override
    public double getHorizontalAccuracy() {
        return mHorizontalAccuracy;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    public void mergeWithLocationInformation(LocationInformation locationInformation) {
        // A zero latitude or longitude counts as no position: merging latitude 52.5 with longitude
        // 0.0 leaves this object unchanged. When both are non-zero, all three values, accuracy
        // included, are replaced together. A null argument throws a NullPointerException.
        if (locationInformation.getLatitude() != 0.0d && locationInformation.getLongitude() != 0.0d) {
            mLatitude = locationInformation.getLatitude();
            mLongitude = locationInformation.getLongitude();
            mHorizontalAccuracy = locationInformation.getHorizontalAccuracy();
        }
    }

    @Override
    public void setHorizontalAccuracy(double horizontalAccuracy) {
        mHorizontalAccuracy = horizontalAccuracy;
    }

    @Override
    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    @Override
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

}
