/*
 * Mutable position with latitude, longitude and horizontal accuracy, each read and set as a
 * double.
 */
package io.mpos.transactions;

public interface LocationInformation {
    double getLatitude();

    void setLatitude(double latitude);

    double getLongitude();

    void setLongitude(double longitude);

    double getHorizontalAccuracy();

    void setHorizontalAccuracy(double horizontalAccuracy);
}
