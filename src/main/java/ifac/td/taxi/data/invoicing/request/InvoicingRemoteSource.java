/*
 * Fetches a Taxpayer from the invoicing API for a dispatch. The holder supplies an API instance
 * for the given token, the dispatch number selects the record, and ApiCallExecutor runs the Call
 * and yields the parsed Taxpayer.
 */
package ifac.td.taxi.data.invoicing.request;

import ifac.td.taxi.data.apirest.ApiCallExecutor;
import ifac.td.taxi.data.apirest.service.InvoicingTaxApi;
import ifac.td.taxi.data.apirest.holder.TaxApiHolder;
import ifac.td.taxi.data.invoicing.entity.Taxpayer;
import ifac.td.taxi.billing.model.billing.Dispatch;

import retrofit2.Call;

// ============================================================================================
//      REMOTE SOURCE FOR INVOICING
//      Makes the Calls to the remote API
// ============================================================================================
public class InvoicingRemoteSource {

    private final TaxApiHolder api;

    public InvoicingRemoteSource(TaxApiHolder api) {
        this.api = api;
    }

    private Taxpayer buildCompany() {
        Taxpayer taxpayer = new Taxpayer();
        taxpayer.setNif("B00000000");
        taxpayer.setName("Sample Fleet");
        taxpayer.setAddress("Example Street 1");
        taxpayer.setEmail("billing@company.example");

        return taxpayer;
    }

    public Taxpayer sendInvoice(Dispatch dispatch, String token) {
        // The token goes to the holder, not to the call, so any authorization comes from the API
        // instance it returns.
        InvoicingTaxApi aTaxApi = api.getApi(token);
        // dispatch must be non-null here; InvoicingRepository checks this before calling.
        Call<Taxpayer> response = aTaxApi.getTaxpayer(dispatch.getDispatchNumber());

        Taxpayer ris = new ApiCallExecutor().execute(response);
        return ris;
    }
}
