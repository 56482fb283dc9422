/*
 * Captures Android device facts once in the constructor and serves them through getters: device
 * id, OS version, locale, cache directory, manufacturer and product name, plus SDK version details
 * from SdkVersionInformation. Nothing is refreshed later, so a locale change after construction is
 * not seen.
 */
package io.mpos.internal.platform;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.SdkInformation;

import java.io.File;
import java.util.Locale;

public class AndroidDeviceInformation implements DeviceInformation {
    private String deviceIdentifier;
    private File cacheDirectory;
    /**
     * Fixed to ANDROID; nothing here changes it.
     */
    private OperatingSystem operatingSystem = OperatingSystem.ANDROID;
    private Locale locale;
    private String version;
    private SdkInformation sdkInformation;
    private String manufacturer;
    private String deviceName;

    public AndroidDeviceInformation(Context context) {
        // ANDROID_ID can come back null, in which case the fixed "NoAndroidId" is used so
        // getDeviceIdentifier never returns null.
        deviceIdentifier = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (deviceIdentifier == null) {
            deviceIdentifier = "NoAndroidId";
        }
        version = Build.VERSION.RELEASE;
        // Taken from the context's resource configuration as it stands at construction.
        locale = context.getResources().getConfiguration().locale;
        cacheDirectory = context.getCacheDir();
        sdkInformation = new SdkVersionInformation();
        manufacturer = Build.MANUFACTURER;
        deviceName = Build.PRODUCT;
    }

    @Override
    public File getCacheDirectory() {
        return cacheDirectory;
    }

    @Override
    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    @Override
    public SdkInformation getSdkInformation() {
        return sdkInformation;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
