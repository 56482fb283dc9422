/*
 * Receives the login outcome: the merchant identifier and secret key on success, or an error.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;

public interface AccountLoginListener {

    void success(String merchantIdentifier, String merchantSecretKey);

    void failure(MposError error);
    
}
