/*
 * Lists the accessory families and answers two capability questions for each family by switching
 * on the constant itself: which component types it offers and whether it can run transactions.
 */
package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponentType;

/**
 * Represents the family of an accessory.
 */
public enum AccessoryFamily {
    UNKNOWN,
    MIURA_MPI,
    VERIFONE_E105,
    BBPOS_WISE,
    BBPOS_CHIPPER,
    SEWOO,
    MOCK;

    /**
     * Only PRINTER and TIPPING are checked, and any other or null type gives false. Example: SEWOO
     * with PRINTER is true, while SEWOO with TIPPING is false.
     */
    public boolean supportsComponent(AccessoryComponentType componentType) {
        if (componentType == AccessoryComponentType.PRINTER) {
            switch (this) {
                case MOCK:
                case SEWOO:
                    return true;
                default:
                    return false;
            }
        } else if (componentType == AccessoryComponentType.TIPPING) {
            switch (this) {
                case MOCK:
                case MIURA_MPI:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Every family except UNKNOWN and SEWOO can run transactions.
     */
    public boolean supportsTransactions() {
        switch (this) {
            case MOCK:
            case MIURA_MPI:
            case VERIFONE_E105:
            case BBPOS_WISE:
            case BBPOS_CHIPPER:
                return true;
            default:
                return false;
        }
    }
}
