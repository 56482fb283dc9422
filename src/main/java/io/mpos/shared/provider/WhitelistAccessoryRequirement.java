package io.mpos.shared.provider;

/**
 * A file (firmware, software or configuration) an accessory on the whitelist must have.
 */
public class WhitelistAccessoryRequirement {

    private final String mName;
    private final String mVersion;
    private final byte[] mData;

    public WhitelistAccessoryRequirement(String name, String version, byte[] data) {
        mName = name;
        mVersion = version;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public byte[] getData() {
        return mData;
    }
}
