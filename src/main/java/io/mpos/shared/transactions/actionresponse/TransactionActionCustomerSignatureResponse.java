/*
 * Holds the outcome of a customer signature request: the captured signature bytes, whether the
 * request was aborted, and whether signing moves to the printed receipt, all set once at
 * construction.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * The signature of the customer, or that it will be given on the printed receipt.
 */
public class TransactionActionCustomerSignatureResponse implements TransactionActionResponse {

    /**
     * Kept as the caller's own array, so changes to it by either side show through getSignature.
     */
    private final byte[] mSignature;
    private final boolean mAborted;
    private final boolean mSignatureOnReceipt;

    public TransactionActionCustomerSignatureResponse(byte[] signature, boolean aborted, boolean signatureOnReceipt) {
        mSignature = signature;
        mAborted = aborted;
        mSignatureOnReceipt = signatureOnReceipt;
    }

    public byte[] getSignature() {
        return mSignature;
    }

    public boolean isAborted() {
        return mAborted;
    }

    public boolean isSignatureOnReceipt() {
        return mSignatureOnReceipt;
    }
}
