/*
 * Implements InvoiceFactory on top of InvoiceService. One method submits an invoice and converts
 * the returned link into RideInfo, and the other fetches the tax data section for a NIF and maps
 * it into an InvoiceResult. Both pass the id token straight through to the service and do no
 * checks of their own, so nulls and errors are whatever the service and mappers produce.
 */
package ifac.td.taxi.data.taxdata;

import ifac.td.taxi.data.invoice.error.mapper.ResourceLinkMapper;
import ifac.td.taxi.data.invoice.model2.InvoiceSection;
import ifac.td.taxi.data.invoice.mapping.InvoiceMapper;
import ifac.td.taxi.data.invoice.InvoiceService;
import ifac.td.taxi.invoice.contract.InvoiceFactory;
import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.model.text.NonBlankText;
import ifac.td.taxi.invoice.model.RideInfo;
import ifac.td.taxi.invoice.presenter.model.InvoiceResult;

// ============================================================================================
//      DATA REPOSITORY FOR TAX DATA
//      Provides an interface and call to the actual network
//      access to provide data to the application
// ============================================================================================
public class TaxDataRepository implements InvoiceFactory {

    private final InvoiceService api;
    private final InvoiceMapper mapper;

    public TaxDataRepository(InvoiceService api, InvoiceMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public RideInfo createRideInfo(Invoice Bill, String idToken) {
        // ResourceLinkMapper is called statically, while the section mapping goes through the
        // injected InvoiceMapper.
        return ResourceLinkMapper.toLink(api.submitInvoice(Bill, idToken));
    }

    @Override
    public InvoiceResult createInvoiceResult(NonBlankText nif, String idToken) {
        InvoiceSection response = api.fetchInvoiceDetails(nif, idToken);
        return mapper.toSection(response);
    }
}
