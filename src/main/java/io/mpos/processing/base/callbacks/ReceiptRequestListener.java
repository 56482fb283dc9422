/*
 * Outcome of getReceiptByTransactionIdentifier; no receipt object is returned on success.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;

public interface ReceiptRequestListener {
    void success(String accountIdentifier);

    void failure(String accountIdentifier, MposError error);
}
