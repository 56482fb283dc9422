package ifac.td.taxi.usecase.callback;

import retrofit2.Response;

/**
 * Callback for a request with payload type S. Success receives the payload wrapped in Response<S>; an
 * error carries only a message string.
 */
public interface RequestCallback<S> {

    void onSuccess(Response<S> response);
    void onError(String errorMessage);
}
