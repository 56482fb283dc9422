/*
 * Checks a NIF typed in the first invoice step, sends it to the InvoicePresenter and turns the
 * outcome into view calls. setView must be called before submit, because validation and every
 * callback use the view without a null check. A blank NIF stops at showNifError and sends no
 * request. Otherwise loading is shown, and each of the three callbacks hides it before showing the
 * NIF error, a network error or the second step with the mapped result.
 */
package ifac.td.taxi.view.invoice.first_step.presenter;

import ifac.td.taxi.billing.model.text.NonBlankText;
import ifac.td.taxi.invoice.presenter.InvoicePresenter;
import ifac.td.taxi.invoice.presenter.model.InvoiceResult;
import ifac.td.taxi.view.invoice.first_step.mapper.NifResponseMapper;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;
import ifac.td.taxi.view.invoice.first_step.view.GenerateInvoiceFirstStepView;

public class NifPresenter {

    private final InvoicePresenter service;
    private GenerateInvoiceFirstStepView view;

    public NifPresenter(InvoicePresenter service) {
        this.service = service;
    }

    /**
     * Returns false for a null text without touching the view; submit never passes null, so in
     * practice only blankness decides the result.
     */
    private boolean validate(NonBlankText text) {
        boolean valid = false;
        if (text != null) {
            if (!text.isNotBlank()) {
                view.showNifError();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    public void setView(GenerateInvoiceFirstStepView view) {
        this.view = view;
    }

    public void submit(String nif) {
        if (validate(new NonBlankText(nif))) {
            view.showLoading();
            service.attach(new NonBlankText(nif), new InvoicePresenter.Callback() {
                @Override
                public void onLoaded() {
                    view.hideLoading();
                    view.showNifError();
                }

                @Override
                public void onResult(InvoiceResult result) {
                    view.hideLoading();
                    ValidateNifResponseModel response = NifResponseMapper.toModel(result);
                    view.openSecondStep(response);
                }

                @Override
                public void onError() {
                    view.hideLoading();
                    view.showNetworkError();
                }
            });
        }
    }
}
