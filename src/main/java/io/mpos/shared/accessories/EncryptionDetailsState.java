package io.mpos.shared.accessories;

/**
 * State of an encryption key set of an accessory.
 */
public enum EncryptionDetailsState {
    UNKNOWN,
    NOT_AVAILABLE,
    NOT_INITIALIZED,
    AWAITING_KEYS,
    READY,
    ERROR
}
