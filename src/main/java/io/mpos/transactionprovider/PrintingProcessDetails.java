package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * State of a printing process, with text to show and the error if it failed.
 */
public interface PrintingProcessDetails {

    PrintingProcessDetailsState getState();

    PrintingProcessDetailsStateDetails getStateDetails();

    /**
     * Lines to show to the merchant for the current state.
     */
    String[] getInformation();

    MposError getError();
}
