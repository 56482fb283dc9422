/*
 * Keeps one InvoicingTaxApi proxy and the base URL it was built for. getApi compares the requested
 * URL with the stored one and builds a new Retrofit proxy only when they differ. Every proxy
 * shares the same OkHttpClient.
 */
package ifac.td.taxi.data.apirest.holder;

import ifac.td.taxi.data.apirest.service.InvoicingTaxApi;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps the invoicing api proxy built on the given client, rebuilt when the base URL changes.
 */
public class TaxApiHolder {

    private final OkHttpClient client;
    private InvoicingTaxApi api;
    private String baseUrl;

    private TaxApiHolder(OkHttpClient client) {
        this.client = client;
    }

    public static TaxApiHolder create(OkHttpClient client) {
        return new TaxApiHolder(client);
    }

    public InvoicingTaxApi getApi(String newBaseUrl) {
        // newBaseUrl must not be null, since equals is called on it. The first call always builds,
        // because baseUrl starts null.
        if (!newBaseUrl.equals(baseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(newBaseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(InvoicingTaxApi.class);
            // The URL is recorded only after the build succeeds, so a failed build is tried again
            // on the next call.
            baseUrl = newBaseUrl;
        }
        return api;
    }
}
