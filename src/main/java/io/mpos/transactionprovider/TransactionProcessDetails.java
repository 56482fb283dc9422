package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * State of a transaction process, with text to show and the error if it failed.
 */
public interface TransactionProcessDetails {

    TransactionProcessDetailsState getState();

    TransactionProcessDetailsStateDetails getStateDetails();

    /**
     * Lines to show to the merchant for the current state.
     */
    String[] getInformation();

    MposError getError();
}
