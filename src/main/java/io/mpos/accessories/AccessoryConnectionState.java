package io.mpos.accessories;

/**
 * Connection state of an accessory.
 */
public enum AccessoryConnectionState {
    UNKNOWN,
    CONNECTED,
    CONNECTED_BUT_UNAVAILABLE,
    DISCONNECTED
}
