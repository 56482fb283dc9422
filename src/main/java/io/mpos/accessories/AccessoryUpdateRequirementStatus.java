package io.mpos.accessories;

/**
 * Outcome of an update check.
 */
public enum AccessoryUpdateRequirementStatus {
    NO_UPDATE_AVAILABLE,
    UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD,
    UPDATE_AVAILABLE_AND_REQUIRED
}
