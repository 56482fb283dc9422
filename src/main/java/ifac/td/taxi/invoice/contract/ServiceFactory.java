/*
 * Turns a Dispatch and a ticket into BillingData; Injector supplies an InvoicingRepository.
 */
package ifac.td.taxi.invoice.contract;

import ifac.td.taxi.billing.model.billing.BillingData;
import ifac.td.taxi.billing.model.billing.Dispatch;

public interface ServiceFactory {
    BillingData createService(Dispatch dispatch, String ticket);
}
