package io.mpos.transactions;

/**
 * Details of the processing of a transaction by the payment host.
 */
public interface ProcessingDetails {

    String getSessionIdentifier();
}
