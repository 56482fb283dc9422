/*
 * Callbacks for sending a customer receipt; each one names the transaction identifier it was for.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;

/**
 * Outcome of {@link io.mpos.provider.Provider#sendCustomerReceiptForTransaction}.
 */
public interface SendCustomerReceiptListener extends MposListener {

    void onCustomerReceiptSendSuccess(String transactionIdentifier);

    void onCustomerReceiptSendFailure(String transactionIdentifier, MposError error);
}
