/*
 * Used by processTransaction; failure still hands back the transaction along with the error.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionResultListener {

    void success(Transaction transaction);

    void failure(Transaction transaction, MposError error);
    
}
