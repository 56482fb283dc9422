/*
 * Describes one configuration file on an accessory by name, version and checksum, all set once and
 * printed together by toString.
 */
package io.mpos.shared.workflows.accessory;

/**
 * A configuration file installed on an accessory.
 */
public class ConfigurationItem {

    private final String mName;
    private final String mVersion;
    /**
     * Read only by toString; there is no getter for it.
     */
    private final String mChecksum;

    public ConfigurationItem(String name, String version, String checksum, String content) {
        mName = name;
        mVersion = version;
        mChecksum = checksum;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "ConfigurationItem{name=" + mName + ", version=" + mVersion + ", checksum=" + mChecksum + "}";
    }
}
