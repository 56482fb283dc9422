package io.mpos.accessories.events;

/**
 * Card events reported by an accessory.
 */
public enum AccessoryCardEvent {
    UNKNOWN,
    INSERTED,
    SWIPED,
    REMOVED
}
