package io.mpos.accessories;

/**
 * State of the accessory battery.
 */
public enum AccessoryBatteryState {
    UNKNOWN,
    CRITICAL,
    UNPLUGGED,
    CHARGING,
    FULL
}
