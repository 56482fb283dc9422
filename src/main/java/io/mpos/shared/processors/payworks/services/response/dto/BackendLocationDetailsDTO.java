/*
 * Coordinates and accuracy held as primitive doubles, so a field missing from the JSON reads as
 * 0.0, not null.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Where a transaction took place.
 */
public class BackendLocationDetailsDTO {
    private double latitude;
    private double longitude;
    private double horizontalAccuracy;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
