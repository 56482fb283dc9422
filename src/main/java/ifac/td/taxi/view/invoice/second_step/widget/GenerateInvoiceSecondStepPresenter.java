/*
 * Checks the invoice built from the second-step form and, when no field has an error, runs the
 * invoice use case and relays its outcome to the view. submit maps the model through the mapper,
 * reports at most one field error, and otherwise shows loading before executing. Each of the three
 * callbacks hides loading, then shows success, a general error or a network error. setView must be
 * called before submit, and the callbacks read the view field when they fire, so a view set later
 * receives them.
 */
package ifac.td.taxi.view.invoice.second_step.widget;

import ifac.td.taxi.usecase.invoice.GenerateInvoiceUseCase;
import ifac.td.taxi.usecase.invoice.InvoiceMapper;
import ifac.td.taxi.invoice.model.RideInfo;
import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.model.invoice.InvoiceField;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;
import ifac.td.taxi.view.invoice.second_step.view.GenerateInvoiceSecondStepView;

import java.util.List;

/**
 * Second step presenter to display validation errors and submit data
 */
public class GenerateInvoiceSecondStepPresenter {

    private final GenerateInvoiceUseCase useCase;

    private GenerateInvoiceSecondStepView view;

    private final InvoiceMapper mapper;

    public GenerateInvoiceSecondStepPresenter(GenerateInvoiceUseCase makeRechargeUseCase, InvoiceMapper mapper) {
        this.useCase = makeRechargeUseCase;
        this.mapper = mapper;
    }

    /**
     * Reports the first invalid field to the view
     *
     * @param invoice
     * @return true if the invoice has no invalid fields
     */
    private boolean reportFieldErrors(Invoice invoice) {
        // A null invoice counts as invalid and reports nothing to the view, so submit then does
        // nothing.
        boolean valid = false;
        if (invoice != null) {
            List<InvoiceField> fields = invoice.getErrorFields();
            // With two error fields, for example, only the first is shown and nothing is executed
            // until the user submits again.
            if (fields.isEmpty()) {
                valid = true;
            } else {
                // Only one field error is shown at a time
                view.showFieldError(fields.get(0));
            }
        }
        return valid;
    }

    /**
     * Submits the second step data
     *
     * @param model
     */
    public void submit(ValidateNifResponseModel model) {
        Invoice invoice = mapper.toInvoice(model);
        if (reportFieldErrors(invoice)) {
            view.showLoading();
            useCase.execute(invoice, new GenerateInvoiceUseCase.Listener() {
                @Override
                public void onFailure() {
                    view.hideLoading();
                    view.showError();
                }

                @Override
                public void onSuccess(RideInfo invoiceData) {
                    view.hideLoading();
                    view.showSuccess();
                }

                @Override
                public void onSkipped() {
                    view.hideLoading();
                    view.showNetworkError();
                }
            });
        }
    }

    public void setView(GenerateInvoiceSecondStepView view) {
        this.view = view;
    }
}
