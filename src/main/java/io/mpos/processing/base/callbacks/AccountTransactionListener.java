/*
 * Reports a single transaction, or an error, together with an account identifier; both lookups by
 * identifier use it.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface AccountTransactionListener {

    void success(String accountIdentifier, Transaction transaction);

    void failure(String accountIdentifier, MposError error);

}
