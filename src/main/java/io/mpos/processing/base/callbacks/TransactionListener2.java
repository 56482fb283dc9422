/*
 * Used by createTransaction; success yields the new Transaction, and failure yields only an error.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionListener2 {

    void success(Transaction transaction);

    void failure(MposError error);
    
}
