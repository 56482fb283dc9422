/*
 * Receives the result of a login: the username, application name and token, or the error.
 */
package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

/**
 * Outcome of {@link io.mpos.Mpos#loginWithApplication}.
 */
public interface LoginListener {

    void onLoginSuccessful(String username, String applicationName, String token);

    void onLoginFailure(String username, MposError error);
}
