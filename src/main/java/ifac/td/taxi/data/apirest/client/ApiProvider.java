package ifac.td.taxi.data.apirest.client;

import b.y;

import com.b.a.f;
import com.b.a.g;

import d.m;

import ifac.td.taxi.data.apirest.HttpLogger;

import java.util.concurrent.TimeUnit;

// ============================================================================================
//      API CLIENT PROVIDER
//      Provides the API client proxy
// ============================================================================================
public class ApiProvider {

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static ApiProvider instance = null;

    private TaxApi api;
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

        // A null URL returns the current proxy unchanged, which is still null if no URL has been
        // given yet.
        if (newBaseUrl == null) {
            return api;
        }

        // Keeps the current proxy client while the base URL is unchanged
        if (newBaseUrl.equals(baseUrl)) {
            // A different URL builds a new client and proxy that replace the old ones for all
            // later callers.
            return api;
        }

        // Log
        b.b.a_2 loggingInterceptor = new b.b.a_2(new HttpLogger());
        loggingInterceptor.a(b.b.a_2.a_3.BODY);
        y okHttpClient = new y.a_2()
                .b(10, TimeUnit.SECONDS)
                .a(10, TimeUnit.SECONDS)
                .a(loggingInterceptor)
                .c();

        // Gson to map json responses
        f gson = new g()
                .g()
                .j();

        // Api
        api = new m.a_2()
                .a(newBaseUrl)
                .a(okHttpClient)
                .a(d.a.a.a_2.a(gson))
                .a()
                .a(TaxApi.class);

        // Stored only after the proxy is built, so if building throws, the previous URL and proxy
        // stay unchanged and still match.
        baseUrl = newBaseUrl;
        return api;
    }
}
