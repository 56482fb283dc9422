/*
 * Turns a dispatch into billing data by asking the invoicing remote source for a taxpayer and
 * mapping the result to the domain model.
 */
package ifac.td.taxi.data.invoicing;

import ifac.td.taxi.data.invoicing.entity.Taxpayer;
import ifac.td.taxi.data.invoicing.mapper.TaxpayerMapper;
import ifac.td.taxi.data.invoicing.request.InvoicingRemoteSource;
import ifac.td.taxi.invoice.contract.ServiceFactory;
import ifac.td.taxi.billing.model.billing.BillingData;
import ifac.td.taxi.billing.model.billing.Dispatch;

public class InvoicingRepository implements ServiceFactory {

    private final InvoicingRemoteSource remoteSource;

    public InvoicingRepository(InvoicingRemoteSource remoteSource) {
        this.remoteSource = remoteSource;
    }

    @Override
    public BillingData createService(Dispatch dispatch, String authToken) {

        // Starts as an empty BillingData, so a null dispatch returns an empty result without any
        // network call.
        BillingData billingData = new BillingData();
        if (dispatch != null) {
            Taxpayer taxpayer = remoteSource.sendInvoice(dispatch, authToken);
            billingData = TaxpayerMapper.toDomain(taxpayer);
        }

        return billingData;
    }
}
