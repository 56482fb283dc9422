package io.mpos.accessories.events;

/**
 * Keys pressed on an accessory.
 */
public enum AccessoryKeyEvent {
    UNKNOWN,
    OK,
    CANCEL,
    BACK,
    NUMERIC
}
