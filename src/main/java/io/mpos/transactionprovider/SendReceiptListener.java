package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Outcome of sending a receipt: a null error means it was sent.
 */
public interface SendReceiptListener {

    void onCompleted(String transactionIdentifier, MposError error);
}
