/*
 * Holds the serial number, OS version, software version and type an accessory reports through
 * AccessoryDetails. Only the serial number can change after construction; the other three fields
 * are final.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;

/**
 * Details an accessory reports about itself.
 */
public class DefaultAccessoryDetails implements AccessoryDetails {

    private String mSerialNumber;
    private final String mOsVersion;
    private final String mSoftwareVersion;
    private final String mType;

    public DefaultAccessoryDetails(String serialNumber, String osVersion, String softwareVersion, String type) {
        mSerialNumber = serialNumber;
        mOsVersion = osVersion;
        mSoftwareVersion = softwareVersion;
        mType = type;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * The only setter here, so the serial number can be filled in or replaced after construction.
     */
    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public String getOsVersion() {
        return mOsVersion;
    }

    @Override
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    @Override
    public String getType() {
        return mType;
    }
}
