/*
 * Two invoice operations: send takes an integer code and number with a DispatchCallback, while
 * request takes the code as a String with an InvoiceCallback.
 */
package ifac.td.taxi.invoice.contract;

import ifac.td.taxi.usecase.callback.DispatchCallback;
import ifac.td.taxi.usecase.callback.InvoiceCallback;

public interface Gateway {
    void send(String endpoint, String ticket, int invoiceCode, int invoiceNumber, DispatchCallback callback);
    void request(String ticket, String invoiceCode, int invoiceNumber, InvoiceCallback callback);
}
