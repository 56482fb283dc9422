/*
 * Connects two invoice use cases to a service callback. saveDispatch maps the attribute
 * configuration to a Dispatch and hands it to the save use case, whose outcome is only logged.
 * generateInvoice runs the generation use case: a success calls the view's onStarted and a
 * generation failure calls onStopped. An invalid result is only logged, so the view hears nothing
 * in that case.
 */
package ifac.td.taxi.presentation.invoice;

import com.td.taxi.AttributeConfig;
import com.td.taxi.DebugLog;

import ifac.td.taxi.billing.model.billing.Dispatch;
import ifac.td.taxi.usecase.invoice.GenerateInvoiceForDispatchUseCase;
import ifac.td.taxi.usecase.invoice.SaveDispatchUseCase;
import ifac.td.taxi.service.BravoServiceCallback;

/**
 * Presenter
 */

public class InvoiceForDispatchPresenter {

    private static final String TAG = "InvoiceForDispatchPresenter";
    private final BravoServiceCallback view;
    private final SaveDispatchUseCase saveDispatchUseCase;
    private final GenerateInvoiceForDispatchUseCase generateInvoiceUseCase;

    /**
     * Both branches only log, so the view is never told whether saving worked.
     */
    private SaveDispatchUseCase.Listener saveDispatchCallback = new SaveDispatchUseCase.Listener() {
        @Override
        public void onSuccess() {
            DebugLog.debug(TAG, "SaveDispatchUseCase Completed");
        }

        @Override
        public void onFailure() {
            DebugLog.debug(TAG, "SaveDispatchUseCase onError");
        }
    };

    /**
     * The listener reads view only when a callback fires, not when this field is initialized, so
     * it is fine that the constructor body assigns view after the field initializers have run.
     */
    private GenerateInvoiceForDispatchUseCase.Listener invoiceCallback
            = new GenerateInvoiceForDispatchUseCase.Listener() {

        @Override
        public void onInvalid() {
            // An invalid result neither starts nor stops the view.
            DebugLog.debug(TAG, "GenerateInvoiceForDispatchUseCase Completed");
        }

        @Override
        public void onSuccess() {
            DebugLog.debug(TAG, "GenerateInvoiceForDispatchUseCase onSuccess");
            view.onStarted();
        }

        @Override
        public void onGenerationFailed() {
            DebugLog.debug(TAG, "GenerateInvoiceForDispatchUseCase onError");
            view.onStopped();
        }
    };

    public InvoiceForDispatchPresenter(BravoServiceCallback view,
                                       SaveDispatchUseCase saveDispatchUseCase,
                                       GenerateInvoiceForDispatchUseCase generateInvoiceUseCase) {
        this.view = view;
        this.saveDispatchUseCase = saveDispatchUseCase;
        this.generateInvoiceUseCase = generateInvoiceUseCase;
    }

    public void generateInvoice() {
        generateInvoiceUseCase.execute(invoiceCallback);
        DebugLog.debug(TAG, "generateInvoice");
    }

    public void saveDispatch(AttributeConfig attributesConfig) {
        // toDispatchInvoice returns null for a null configuration, and that null is passed on to
        // the save use case unchanged.
        Dispatch data = InvoiceMapper.toDispatchInvoice(attributesConfig);
        saveDispatchUseCase.execute(data, saveDispatchCallback);
        DebugLog.debug(TAG, "saveDispatch");
    }

}
