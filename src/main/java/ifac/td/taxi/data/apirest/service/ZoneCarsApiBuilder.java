package ifac.td.taxi.data.apirest.service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ZoneCars api proxy for one base URL; build() must run before getApi().
 */
public class ZoneCarsApiBuilder {

    private final String baseUrl;
    private ZoneCarsApi api;

    public ZoneCarsApiBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void build() {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ZoneCarsApi.class);
    }

    public ZoneCarsApi getApi() {
        return api;
    }
}
