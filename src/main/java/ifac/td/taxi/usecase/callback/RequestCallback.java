package ifac.td.taxi.usecase.callback;

import d.l;

/**
 * Callback for a request with payload type S. Success receives the payload wrapped in l<S>; an
 * error carries only a message string.
 */
public interface RequestCallback<S> {

    void onSuccess(l<S> response);
    void onError(String errorMessage);
}
