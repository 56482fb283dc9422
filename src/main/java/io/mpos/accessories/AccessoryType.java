package io.mpos.accessories;

/**
 * Represents the type of an accessory.
 */
public enum AccessoryType {
    /**
     * Unlike AccessoryFamily, this enum has no BBPOS_WISE value.
     */
    UNKNOWN,
    MIURA_SHUTTLE,
    MIURA_M007,
    MIURA_M010,
    VERIFONE_E105,
    BBPOS_CHIPPER,
    SEWOO_LKP21,
    MOCK
}
