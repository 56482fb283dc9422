package io.mpos.accessories;

/**
 * Represents the category of an accessory.
 */
@Deprecated
public enum AccessoryCategory {
    /**
     * The whole enum is deprecated, so avoid adding new uses of these values.
     */
    UNKNOWN,
    PAYMENT,
    GENERIC
}
