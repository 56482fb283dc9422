package io.mpos.accessories.miura.messages.apdu;

/**
 * The card interface a transaction is started on: contact chip or contactless.
 */
public enum MiuraCardInterface {
    ICC, NFC
}
