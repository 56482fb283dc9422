package ifac.td.taxi.data.apirest;

import com.td.taxi.DebugLog;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a call on the calling thread and gives its body, or null when the call fails or the server
 * answers with an error status.
 */
public class ApiCallExecutor {

    private static final String TAG = "ApiCallExecutor";

    public <T> T execute(Call<T> call) {
        T body = null;
        try {
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                body = response.body();
            } else {
                DebugLog.debug(TAG, "HTTP " + response.code() + " " + call.request().url());
            }
        } catch (IOException e) {
            DebugLog.error(TAG, "call failed: " + e.getMessage());
        }
        return body;
    }
}
