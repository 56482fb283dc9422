/*
 * Hands out one shared TaxApi proxy and rebuilds it only when a different base URL is requested.
 * getInstance lazily creates the single provider, and getApi keeps the last proxy along with the
 * URL it was built from, so repeated calls with one URL reuse the same HTTP client and converter.
 */
package ifac.td.taxi.data.apirest.client;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ifac.td.taxi.data.apirest.HttpLogger;

import java.util.concurrent.TimeUnit;

// ============================================================================================
//      API CLIENT PROVIDER
//      Provides the API client proxy
// ============================================================================================
public class ApiProvider {

    private static ApiProvider instance = null;

    private TaxApi api;
    /**
     * Base URL of the current api; each getApi call compares against it to decide whether to
     * rebuild.
     */
    private String baseUrl;

    public static ApiProvider getInstance() {
        if (instance == null) {
            instance = new ApiProvider();
        }
        return instance;
    }

    /*
        Gets the associated client proxy
     */
    public TaxApi getApi(String newBaseUrl) {

        // A null URL never rebuilds: it returns the current proxy, which is null if no URL was
        // ever given.
        if (newBaseUrl == null) {
            return api;
        }

        // Keeps the current proxy client while the base URL is unchanged
        if (newBaseUrl.equals(baseUrl)) {
            return api;
        }

        // Log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // Gson to map json responses
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Api
        api = new Retrofit.Builder()
                .baseUrl(newBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(TaxApi.class);

        // Set only after the proxy is built, so if Retrofit rejects the URL both fields keep their
        // earlier values.
        baseUrl = newBaseUrl;
        return api;
    }
}
