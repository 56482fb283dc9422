package io.mpos.accessories.displayupdate;

/**
 * Kind of text an accessory shows on its display.
 */
public enum DisplayUpdateType {
    TEXT,
    PIN
}
