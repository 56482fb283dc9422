/*
 * Holds nine key strings for an accessory: the Hsm public key, plus a Sred group and a Pin group,
 * each with a key, an Iksn, a terminal management key and a signature. There are no setters, so
 * values can only be given through the constructor, and AbstractSecurityModule.activateEncryption
 * takes this object.
 */
package io.mpos.shared.accessories.modules;

/**
 * Encryption keys for an accessory, as delivered by the backend.
 */
public class AccessoryKeys {

    private String mHsmPublicKey;
    private String mSredKey;
    private String mSredIksn;
    private String mSredTerminalManagementKey;
    private String mSredTerminalManagementSignature;
    private String mPinKey;
    private String mPinIksn;
    private String mPinTerminalManagementKey;
    private String mPinTerminalManagementSignature;

    /**
     * Leaves every field null, so each getter then returns null.
     */
    public AccessoryKeys() {
    }

    /**
     * Arguments map to fields in the order they are listed; all nine are Strings, so two swapped
     * arguments still compile with no error.
     */
    public AccessoryKeys(String hsmPublicKey, String sredKey, String sredIksn, String sredTerminalManagementKey, String sredTerminalManagementSignature, String pinKey, String pinIksn, String pinTerminalManagementKey, String pinTerminalManagementSignature) {
        mHsmPublicKey = hsmPublicKey;
        mSredKey = sredKey;
        mSredIksn = sredIksn;
        mSredTerminalManagementKey = sredTerminalManagementKey;
        mSredTerminalManagementSignature = sredTerminalManagementSignature;
        mPinKey = pinKey;
        mPinIksn = pinIksn;
        mPinTerminalManagementKey = pinTerminalManagementKey;
        mPinTerminalManagementSignature = pinTerminalManagementSignature;
    }

    public String getHsmPublicKey() {
        return mHsmPublicKey;
    }

    public String getSredKey() {
        return mSredKey;
    }

    public String getSredIksn() {
        return mSredIksn;
    }

    public String getSredTerminalManagementKey() {
        return mSredTerminalManagementKey;
    }

    public String getSredTerminalManagementSignature() {
        return mSredTerminalManagementSignature;
    }

    public String getPinKey() {
        return mPinKey;
    }

    public String getPinIksn() {
        return mPinIksn;
    }

    public String getPinTerminalManagementKey() {
        return mPinTerminalManagementKey;
    }

    public String getPinTerminalManagementSignature() {
        return mPinTerminalManagementSignature;
    }
}
