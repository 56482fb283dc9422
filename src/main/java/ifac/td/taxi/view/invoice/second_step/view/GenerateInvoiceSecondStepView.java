package ifac.td.taxi.view.invoice.second_step.view;

import ifac.td.taxi.billing.model.invoice.InvoiceField;
import ifac.td.taxi.view.listener.ButtonListener;

/**
 * Second step process view
 */
public interface GenerateInvoiceSecondStepView extends ButtonListener {

    /**
     * Shows that a field has errors
     *
     * @param invoiceField
     */
    void showFieldError(InvoiceField invoiceField);

    /**
     * Shows the success message
     */
    void showSuccess();

    /**
     * Shows the error message
     */
    void showError();

    /**
     * Shown when the presenter reports a skipped generation, and also when OK is pressed with no
     * network available.
     */
    void showNetworkError();
}
