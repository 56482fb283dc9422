/*
 * Used by startTransaction and startTransactionFromTemplate; failure reports only an error, with
 * no transaction.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionCallback {

    void success(Transaction transaction);

    void failure(MposError error);
    
}
