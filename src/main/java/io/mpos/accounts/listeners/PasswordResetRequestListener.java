/*
 * Reports whether a password reset request for a username succeeded, or the error that stopped it.
 */
package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

/**
 * Outcome of {@link io.mpos.Mpos#requestPasswordResetForApplication}.
 */
public interface PasswordResetRequestListener {

    void onPasswordResetRequestSuccessful(String username);

    void onPasswordResetRequestFailure(String username, MposError error);
}
