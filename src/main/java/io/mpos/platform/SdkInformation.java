package io.mpos.platform;

/**
 * Version of the SDK.
 */
public interface SdkInformation {

    String getVersion();

    int getVersionNumber();
}
