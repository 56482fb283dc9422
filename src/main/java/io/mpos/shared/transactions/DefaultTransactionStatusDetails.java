/*
 * Status code and developer text for a transaction, changed only through mergeWithStateDetails,
 * which copies each non-null value from another details object.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Detailed reason for the status of a transaction.
 */
public class DefaultTransactionStatusDetails implements TransactionStatusDetails {

    /**
     * Defaults to NONE, and the merge never assigns null, so getCode never returns null.
     */
    private TransactionStatusDetailsCodes mCode = TransactionStatusDetailsCodes.NONE;
    private String mDeveloperDescription;

    @Override
    public TransactionStatusDetailsCodes getCode() {
        return mCode;
    }

    @Override
    public String getDeveloperDescription() {
        return mDeveloperDescription;
    }

    public void mergeWithStateDetails(TransactionStatusDetails other) {
        // A null code or description in other keeps the current value; the description starts null
        // and stays null until a merge supplies one.
        if (other.getCode() != null) mCode = other.getCode();
        if (other.getDeveloperDescription() != null) mDeveloperDescription = other.getDeveloperDescription();
    }

    @Override
    public String toString() {
        return "DefaultTransactionStatusDetails{code=" + mCode + ", developerDescription=" + mDeveloperDescription + "}";
    }
}
