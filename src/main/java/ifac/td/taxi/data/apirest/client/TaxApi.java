/*
 * Declares the Retrofit endpoints for invoicing and token requests; each method only returns an
 * unexecuted Call whose relative path is resolved against the base URL the proxy was built with.
 * The two invoicing calls send the caller's string as the Authorization header and ask for JSON,
 * while the token request sends no header.
 */
package ifac.td.taxi.data.apirest.client;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ifac.td.taxi.data.oauth.request.TokenRequest;
import ifac.td.taxi.data.oauth.response.TokenResponse;
import ifac.td.taxi.data.invoice.model.InvoiceRequest;
import ifac.td.taxi.data.invoice.error.ResourceLink;
import ifac.td.taxi.data.invoice.model2.InvoiceSection;

// ============================================================================================
//       API CLIENT
//       Client to the REST API
// ============================================================================================

public interface TaxApi {

    @Headers(value = "Accept: application/json")
    @POST(value = "invoicing/invoices")
    Call<ResourceLink> postInvoice(
            @Body InvoiceRequest data,
            @Header(value = "Authorization") String Authentication);

    @POST(value = "oauth/token")
    Call<TokenResponse> requestToken(
            @Body TokenRequest data);

    /**
     * {nif} is replaced by the nif argument, which Retrofit URL-encodes.
     */
    @GET(value = "invoicing/tax-data/{nif}")
    @Headers(value = "Accept: application/json")
    Call<InvoiceSection> getTaxData(
            @Path(value = "nif") String nif,
            @Header(value = "Authorization") String Authentication);
}
