package io.mpos.accessories;

/**
 * Identification and versions of an accessory.
 */
public interface AccessoryDetails {

    String getSerialNumber();

    String getOsVersion();

    String getSoftwareVersion();

    String getType();
}
