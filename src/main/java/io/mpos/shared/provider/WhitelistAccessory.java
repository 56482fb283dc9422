/*
 * Describes one whitelisted accessory: identity fields fixed at construction, plus an update
 * status, required encryption and three lists of required files assigned afterwards. getTerminalId
 * resolves the terminal id per payment scheme, preferring a scheme-specific entry and falling back
 * to the general one. toString prints identity and status fields but not the requirement lists or
 * their data.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.AccessoryType;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * An accessory the merchant may use, as known to the backend: its identifiers and what it must have installed.
 */
public class WhitelistAccessory {

    /**
     * OK is the only constant defined.
     */
    public enum UpdateStatus {
        OK
    }

    /**
     * Used through an EnumSet, so an accessory may require PIN, SRED, both or neither.
     */
    public enum RequiredEncryption {
        PIN,
        SRED
    }

    private final String mSerialNumber;
    private final String mStatus;
    private final String mIdentifier;
    private final AccessoryType mType;
    private final String mTerminalId;
    private final Map<PaymentDetailsScheme, String> mSchemeTerminalIds;
    private String mSoftwareVersion;
    private String mConfigurationVersion;
    private UpdateStatus mUpdateStatus;
    private EnumSet<RequiredEncryption> mRequiredEncryption;
    /**
     * The three requirement lists start as null, not empty, so callers must null-check them before
     * iterating.
     */
    private List<WhitelistAccessoryRequirement> mRequiredConfiguration;
    private List<WhitelistAccessoryRequirement> mRequiredSoftware;
    private List<WhitelistAccessoryRequirement> mRequiredFirmware;

    /**
     * @param schemeTerminalIds terminal identifiers by scheme; a scheme without one uses {@code terminalId}. May be null.
     */
    public WhitelistAccessory(String serialNumber, String status, String identifier, AccessoryType type, String terminalId, Map<PaymentDetailsScheme, String> schemeTerminalIds) {
        mSerialNumber = serialNumber;
        mStatus = status;
        mIdentifier = identifier;
        mType = type;
        mTerminalId = terminalId;
        mSchemeTerminalIds = schemeTerminalIds;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTerminalId(PaymentDetailsScheme scheme) {
        // Uses containsKey rather than testing get for null, so a scheme explicitly mapped to null
        // returns null instead of the fallback. Example: with map {A -> "T1"} and terminalId "T0",
        // scheme A yields "T1" and any other scheme yields "T0"; a null map always yields "T0".
        if (mSchemeTerminalIds != null && mSchemeTerminalIds.containsKey(scheme)) {
            return mSchemeTerminalIds.get(scheme);
        }
        return mTerminalId;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public String getConfigurationVersion() {
        return mConfigurationVersion;
    }

    public void setUpdateStatus(UpdateStatus updateStatus) {
        mUpdateStatus = updateStatus;
    }

    public void setRequiredEncryption(EnumSet<RequiredEncryption> requiredEncryption) {
        // Stores the given set itself, so later changes to that set show up in toString.
        mRequiredEncryption = requiredEncryption;
    }

    public List<WhitelistAccessoryRequirement> getRequiredConfiguration() {
        return mRequiredConfiguration;
    }

    public void setRequiredConfiguration(List<WhitelistAccessoryRequirement> requiredConfiguration) {
        mRequiredConfiguration = requiredConfiguration;
    }

    public List<WhitelistAccessoryRequirement> getRequiredSoftware() {
        return mRequiredSoftware;
    }

    public void setRequiredSoftware(List<WhitelistAccessoryRequirement> requiredSoftware) {
        mRequiredSoftware = requiredSoftware;
    }

    public List<WhitelistAccessoryRequirement> getRequiredFirmware() {
        return mRequiredFirmware;
    }

    public void setRequiredFirmware(List<WhitelistAccessoryRequirement> requiredFirmware) {
        mRequiredFirmware = requiredFirmware;
    }

    @Override
    public String toString() {
        // Leaves out the identifier, the terminal ids and the requirement lists.
        return "WhitelistAccessory{serialNumber=" + mSerialNumber + ", status=" + mStatus + ", type=" + mType
                + ", updateStatus=" + mUpdateStatus + ", requiredEncryption=" + mRequiredEncryption + "}";
    }
}
