package io.mpos.accessories;

/**
 * Represents the connection type of an accessory.
 */
public enum AccessoryConnectionType {
    UNKNOWN,
    BONJOUR,
    EXTERNAL_ACCESSORY,
    TCP,
    AUDIO_JACK,
    SERIAL_PORT,

    /**
     * Deprecated, like the createSewooOptions factory method.
     */
    @Deprecated
    SEWOO_SDK
}
