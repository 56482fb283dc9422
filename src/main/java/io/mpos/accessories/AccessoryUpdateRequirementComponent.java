package io.mpos.accessories;

/**
 * Parts of an accessory that an update can touch.
 */
public enum AccessoryUpdateRequirementComponent {
    FIRMWARE,
    SOFTWARE,
    CONFIGURATION,
    SECURITY
}
