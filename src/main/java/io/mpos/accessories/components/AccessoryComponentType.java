package io.mpos.accessories.components;

/**
 * Represents an accessory component type.
 *
 * @see AccessoryComponent
 */
public enum AccessoryComponentType {
    /**
     * AccessoryFamily.supportsComponent checks these values; a new value is unsupported by every
     * family until it is added there.
     */
    PRINTER,
    TIPPING
}
