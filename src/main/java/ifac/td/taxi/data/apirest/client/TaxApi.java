package ifac.td.taxi.data.apirest.client;

import d.b.f;
import d.b.i;
import d.b.k;
import d.b.o;
import d.b.s;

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

    /**
     * Sends the invoice to invoicing/invoices with the given value as the Authorization header and
     * asks for a JSON answer read as a ResourceLink.
     */
    @k(a = "Accept: application/json")
    @o(a = "invoicing/invoices")
    d.b_2<ResourceLink> postInvoice(
            @d.b.a_2 InvoiceRequest data,
            @i(a = "Authorization") String Authentication);

    /**
     * The only call here without an Authorization parameter; it carries just the token request.
     */
    @o(a = "oauth/token")
    d.b_2<TokenResponse> requestToken(
            @d.b.a_2 TokenRequest data);

    /**
     * The path's {nif} placeholder matches the name given to the nif parameter, so keep the two
     * names the same.
     */
    @f(a = "invoicing/tax-data/{nif}")
    @k(a = "Accept: application/json")
    d.b_2<InvoiceSection> getTaxData(
            @s(a = "nif") String nif,
            @i(a = "Authorization") String Authentication);
}
