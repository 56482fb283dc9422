package ifac.td.taxi.data.client;

import android.content.Context;

import ifac.td.taxi.data.apirest.HttpLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HTTP client of the invoicing calls, logging every exchange. The context is not needed by the
 * client itself.
 */
public class ApiClientFactory {

    private ApiClientFactory() {
    }

    public static OkHttpClient create(Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
    }
}
