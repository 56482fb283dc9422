/*
 * Carries the merchant's answer to a customer identification request as one flag, fixed at
 * construction and read back through isIdentityVerified.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * Whether the merchant verified the identity of the customer.
 */
public class TransactionActionCustomerIdentificationResponse implements TransactionActionResponse {

    /**
     * Final, so it keeps the value given to the constructor.
     */
    private final boolean mIdentityVerified;

    public TransactionActionCustomerIdentificationResponse(boolean identityVerified) {
        mIdentityVerified = identityVerified;
    }

    public boolean isIdentityVerified() {
        return mIdentityVerified;
    }
}
