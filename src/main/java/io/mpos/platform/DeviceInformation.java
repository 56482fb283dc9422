package io.mpos.platform;

import java.io.File;
import java.util.Locale;

public interface DeviceInformation {

    enum OperatingSystem {
        /**
         * Each constant carries the name that toString returns, so OSX prints as "Mac OS X", not
         * as the constant name.
         */
        ANDROID("Android"), WINDOWS("Windows"), LINUX("Linux"), OSX("Mac OS X"), GENERIC("Generic");

        private final String mOsName;

        OperatingSystem(final String osName) {
            mOsName = osName;
        }

        /**
         * Exact, case-sensitive match against that name, with null giving false rather than an
         * exception. For example, OSX.equalsName("Mac OS X") is true and OSX.equalsName("OSX") is
         * false.
         */
        public boolean equalsName(String otherName) {
            return otherName == null ? false : mOsName.equals(otherName);
        }

        public String toString() {
            return mOsName;
        }
    }


    /**
     * @return identifier to uniquely identify this hardware device
     */
    public String getDeviceIdentifier();

    /**
     * @return the device's name
     */
    public String getDeviceName();

    /**
     * @return the name of the manufacturer if the operating system allows to retrieve this information
     */
    public String getManufacturer();

    /**
     * @return the operating system running on this device
     */
    public OperatingSystem getOperatingSystem();

    /**
     * @return the version of the operating system that runs on this device
     */
    public String getVersion();

    /**
     * @return the configured or default locale on this device (i.e. currently used language)
     */
    public Locale getLocale();

    /**
     * @return the device local cache directory
     */
    File getCacheDirectory();


    /**
     * @return information about the Software Development Kit on the device
     */
    SdkInformation getSdkInformation();

}
