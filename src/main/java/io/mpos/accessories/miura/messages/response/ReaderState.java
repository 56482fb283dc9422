/*
 * Plain list of reader states; the constants carry no data or methods.
 */
package io.mpos.accessories.miura.messages.response;

public enum ReaderState {
    NOT_INITIALIZED,
    AWAITING_KEYS,
    READY,
    CERTIFICATE_ERROR,
    UNKNOWN;
}
