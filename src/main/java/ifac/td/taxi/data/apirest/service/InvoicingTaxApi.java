package ifac.td.taxi.data.apirest.service;

import ifac.td.taxi.data.invoicing.entity.Taxpayer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * Invoicing calls for dispatches: the billing data of the customer of a dispatch.
 */
public interface InvoicingTaxApi {

    @Headers(value = "Accept: application/json")
    @GET(value = "invoicing/dispatches/{dispatch}/taxpayer")
    Call<Taxpayer> getTaxpayer(@Path(value = "dispatch") String dispatchNumber);
}
