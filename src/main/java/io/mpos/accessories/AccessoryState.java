package io.mpos.accessories;

/**
 * State the accessory reports about itself.
 */
public enum AccessoryState {
    UNKNOWN
}
