/*
 * Builds RideInfo from an invoice and ticket, and an InvoiceResult from a non-blank request;
 * InvoicePresenter passes the Config invoice URL as userId.
 */
package ifac.td.taxi.invoice.contract;

import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.model.text.NonBlankText;
import ifac.td.taxi.invoice.model.RideInfo;
import ifac.td.taxi.invoice.presenter.model.InvoiceResult;

public interface InvoiceFactory {

    RideInfo createRideInfo(Invoice invoice, String ticket);

    InvoiceResult createInvoiceResult(NonBlankText request, String userId);

}
