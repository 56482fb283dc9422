package io.mpos.errors;

/**
 * Where an error came from; each {@link ErrorType} names its source.
 */
public enum ErrorSource {
    UNKNOWN,
    PARAMETER,
    ACCESSORY,
    TRANSACTION,
    SERVER,
    SDK,
    INTERNAL
}
