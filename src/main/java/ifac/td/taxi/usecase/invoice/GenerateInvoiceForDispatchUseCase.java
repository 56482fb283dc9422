/*
 * Decides whether the current trip needs an invoice and, if so, builds one from the dispatch's
 * billing data through GenerateInvoiceUseCase. execute records the listener and queues this task
 * on uiExecutor. run reads the trip from TripDataEditor, checks the Config and trip flags, and
 * generates synchronously on that same thread. Each run ends in exactly one of three listener
 * callbacks posted through backgroundExecutor: success, generation failed, or invalid.
 */
package ifac.td.taxi.usecase.invoice;

import com.td.taxi.DebugLog;
import com.td.taxi.TripData;
import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.billing.model.billing.Dispatch;
import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.task.ExecutorHolder;
import ifac.td.taxi.billing.task.RunnableTask;
import ifac.td.taxi.invoice.model.RideInfo;
import ifac.td.taxi.data.TripDataEditor;

public class GenerateInvoiceForDispatchUseCase extends ExecutorHolder implements RunnableTask {

    private static final String TAG = "GenerateInvoiceForDispatchUseCase";

    private final GenerateInvoiceUseCase invoiceUseCase;
    private final TripDataEditor dispatchManager;
    private final Config settings;
    private Listener listener;

    public GenerateInvoiceForDispatchUseCase(UiExecutor uiExecutor,
                                             BackgroundExecutor backgroundExecutor,
                                             TripDataEditor dispatchManager,
                                             Config settings,
                                             GenerateInvoiceUseCase invoiceUseCase) {
        super(uiExecutor, backgroundExecutor);
        this.dispatchManager = dispatchManager;
        this.settings = settings;
        this.invoiceUseCase = invoiceUseCase;
    }

    /**
     * Returns true only when the dispatch exists, its billing data is complete, and the delegated
     * generation yields a non-null RideInfo. Every other path logs or falls through to false.
     */
    private boolean generateInvoice(TripData tripData) {

        Dispatch dispatch = tripData.getDispatch();

        boolean status = false;
        if (dispatch != null && dispatch.hasCompleteBillingData()) {
            Invoice bo = new Invoice();
            // The Invoice starts empty and takes its contents from the billing data; vehicle and
            // trip are added later inside GenerateInvoiceUseCase.generate.
            bo.fillFromBillingData(dispatch.getBillingData());

            RideInfo resultBO = invoiceUseCase.generate(bo);
            if (resultBO != null) {
                status = true;
            }
        } else {
            if (dispatch != null) {
                DebugLog.debug(TAG, "dispatch has no valid billing data " + dispatch.toString());
            } else {
                DebugLog.debug(TAG, "dispatch is null");
            }
        }
        return status;
    }

    /**
     * The fire methods read the listener field when they run, not when they are scheduled, so a
     * later execute call changes who receives a pending callback; a null listener simply drops it.
     */
    void fireGenerationFailed() {
        if (listener != null) {
            listener.onGenerationFailed();;
        }
    }

    private void scheduleInvalid() {
        backgroundExecutor.execute(() -> fireInvalid());
    }

    public void execute(Listener listener) {
        this.listener = listener;
        uiExecutor.runOnUi(this);
    }

    private void scheduleSuccess() {
        backgroundExecutor.execute(() -> fireSuccess());
    }

    void fireSuccess() {
        if (listener != null) {
            listener.onSuccess();;
        }
    }

    private void scheduleGenerationFailed() {
        backgroundExecutor.execute(() -> fireGenerationFailed());
    }

    void fireInvalid() {
        if (listener != null) {
            listener.onInvalid();
        }
    }

    @Override
    public void run() {
        TripData tripData = dispatchManager.getTripData();

        // All three conditions must hold before generation is tried; any one being false, such as
        // invoicing disabled in Config, reports invalid rather than a generation failure.
        if (settings.isInvoiceEnabled() && tripData.hasW2cTripId() && tripData.isBillRequired()) {
            if (generateInvoice(tripData)) {
               scheduleSuccess();
            } else {
                scheduleGenerationFailed();
            }
        } else {
            scheduleInvalid();
        }
    }

    public interface Listener {
        void onSuccess();
        void onInvalid();
        void onGenerationFailed();
    }
}
