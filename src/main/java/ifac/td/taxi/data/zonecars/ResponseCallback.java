package ifac.td.taxi.data.zonecars;

import d.d_2;
import d.l;

import ifac.td.taxi.usecase.callback.RequestCallback;

import java.io.IOException;

// ============================================================================================
//      RESPONSE CALLBACK
//      Handles and wraps responses from Api calls
// ============================================================================================
public class ResponseCallback<S extends RequestCallback, T> implements d_2<T> {

    private S listener;

    public ResponseCallback(S listener) {
        this.listener = listener;
    }

    /**
     * A non-null f() sends the whole response to onSuccess. Otherwise exactly one onError message
     * is sent.
     */
    @Override
    public void a(d.b_2<T> call, l<T> response) {

        if (response != null) {

            if (response.f() != null) {
                listener.onSuccess(response);
            } else {
                String msg;
                if (response.g() != null) {
                    try {
                        // If reading the message fails, the exception's message is reported
                        // instead.
                        msg = response.g().g();
                    } catch (IOException e) {
                        msg = e.getMessage();
                    }
                } else {
                    // Both f() and g() are null, so a fixed message is reported.
                    msg = "Response body and error body are null";
                }
                listener.onError(msg);
            }
        } else {
            listener.onError("Response is null");
        }
    }

    /**
     * The listener may get a null message, because getMessage can return null.
     */
    @Override
    public void a(d.b_2<T> call, Throwable t) {
        listener.onError(t.getMessage());
    }
}
