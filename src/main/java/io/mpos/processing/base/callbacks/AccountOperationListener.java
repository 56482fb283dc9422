/*
 * Receives the password reset outcome: success carries no data, and failure carries an MposError.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;

public interface AccountOperationListener {

    void success();

    void failure(MposError error);
    
}
