package ifac.td.taxi.view.invoice.first_step.view;

import ifac.td.taxi.view.listener.ButtonListener;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;

/**
 * showLoading and hideLoading, which the activity also overrides, come from ButtonListener.
 */
public interface GenerateInvoiceFirstStepView extends ButtonListener {

    /**
     * Open the invoice second step view
     *
     * @param model
     */
    void openSecondStep(ValidateNifResponseModel model);

    /**
     * Warns about an invalid NIF
     */
    void showNifError();

    /**
     * Warns about a network error
     */
    void showNetworkError();
}
