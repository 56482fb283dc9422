/*
 * Reports the SDK version as fixed values: the string "2.7.0" and the number 20700.
 */
package io.mpos.internal.platform;

import io.mpos.platform.SdkInformation;

public class SdkVersionInformation implements SdkInformation {
    @Override
    public String getVersion() {
        return "2.7.0";
    }

    @Override
    public int getVersionNumber() {
        return 20700;
    }
}
