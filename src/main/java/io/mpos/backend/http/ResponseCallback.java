package io.mpos.backend.http;

import io.mpos.errors.MposError;

/**
 * Receives the outcome of a {@link BackendRequest}: the reply mapped into the type the request asks for
 * (the raw body for form requests), or the error.
 */
public interface ResponseCallback<T> {

    void onError(BackendRequest request, MposError error);

    void onResponse(BackendRequest request, T response);
}
