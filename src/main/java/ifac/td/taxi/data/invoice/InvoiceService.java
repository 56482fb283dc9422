/*
 * Each public call gets the TaxApi proxy for the base URL from the ApiProvider, obtains an
 * authorization value through authorize, and runs the data call through ApiCallExecutor. The token
 * call and the data call block the calling thread one after the other, so every public call makes
 * two requests. When the token call fails, authorize gives null and the data call is still made
 * with it.
 */
package ifac.td.taxi.data.invoice;

import ifac.td.taxi.billing.model.environment.EnvironmentScopedName;
import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.model.text.NonBlankText;
import ifac.td.taxi.data.apirest.ApiCallExecutor;
import ifac.td.taxi.data.apirest.client.ApiProvider;
import ifac.td.taxi.data.apirest.client.TaxApi;
import ifac.td.taxi.data.apirest.source.ApiSource;
import ifac.td.taxi.data.invoice.error.ResourceLink;
import ifac.td.taxi.data.invoice.model.InvoiceRequest;
import ifac.td.taxi.data.invoice.model2.InvoiceSection;
import ifac.td.taxi.data.oauth.request.TokenRequest;
import ifac.td.taxi.data.oauth.response.TokenResponse;
import ifac.td.taxi.view.activity.TDActivity;

/**
 * Calls of the invoicing API at the given base URL. Each call first asks for an OAuth token with
 * the driver's account as the client, and returns null when any step fails.
 */
public class InvoiceService {

    private final ApiProvider apiProvider;
    private final ApiCallExecutor executor = new ApiCallExecutor();

    public InvoiceService(ApiProvider apiProvider) {
        this.apiProvider = apiProvider;
    }

    /**
     * Builds the client credentials from TDActivity's key value and key name, with any environment
     * suffix removed by ApiSource. The account's name is the client id and its scope the secret.
     * Returns the token's toString, or null when the token call fails.
     */
    private String authorize(TaxApi api) {
        EnvironmentScopedName client = new ApiSource().toAccount(
                new EnvironmentScopedName(TDActivity.getKeyValue(), TDActivity.getKeyName()));
        TokenRequest request = new TokenRequest();
        request.setGrantType("client_credentials");
        request.setClientId(client.getName());
        request.setClientSecret(client.getScope());
        TokenResponse token = executor.execute(api.requestToken(request));
        return token == null ? null : token.toString();
    }

    public InvoiceSection fetchInvoiceDetails(NonBlankText nif, String baseUrl) {
        TaxApi api = apiProvider.getApi(baseUrl);
        // The NIF text is passed as it is. authorize runs while the arguments are evaluated,
        // before getTaxData's call is executed.
        return executor.execute(api.getTaxData(nif.getText(), authorize(api)));
    }

    public ResourceLink submitInvoice(Invoice invoice, String baseUrl) {
        TaxApi api = apiProvider.getApi(baseUrl);
        // The invoice is wrapped in an InvoiceRequest, which flattens its additional fields into a
        // map.
        return executor.execute(api.postInvoice(new InvoiceRequest(invoice), authorize(api)));
    }
}
