package io.mpos.shared.accessories.events;

/**
 * PIN entry events reported by an accessory.
 */
public enum AccessoryPinEvent {
    UNKNOWN,
    DIGITS_CHANGED,
    ENTRY_COMPLETED,
    ENTRY_ERROR,
    INCORRECT,
    LAST_TRY,
    OK
}
