package ifac.td.taxi.data.zonecars;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ifac.td.taxi.usecase.callback.RequestCallback;

import java.io.IOException;

// ============================================================================================
//      RESPONSE CALLBACK
//      Handles and wraps responses from Api calls
// ============================================================================================
public class ResponseCallback<S extends RequestCallback, T> implements Callback<T> {

    private S listener;

    public ResponseCallback(S listener) {
        this.listener = listener;
    }

    /**
     * A non-null body() sends the whole response to onSuccess. Otherwise exactly one onError message
     * is sent.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        if (response != null) {

            if (response.body() != null) {
                listener.onSuccess(response);
            } else {
                String msg;
                if (response.errorBody() != null) {
                    try {
                        // If reading the message fails, the exception's message is reported
                        // instead.
                        msg = response.errorBody().string();
                    } catch (IOException e) {
                        msg = e.getMessage();
                    }
                } else {
                    // Both body() and errorBody() are null, so a fixed message is reported.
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
    public void onFailure(Call<T> call, Throwable t) {
        listener.onError(t.getMessage());
    }
}
