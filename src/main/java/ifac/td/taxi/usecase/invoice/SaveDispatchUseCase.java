/*
 * Fetches billing data for a dispatch and stores the enriched dispatch as the trip's state when
 * the stored one is missing, incomplete or different. execute saves the dispatch and listener,
 * then queues this task on uiExecutor. run decides whether a request is needed, calls the
 * ServiceFactory synchronously, and posts onSuccess or onFailure through backgroundExecutor.
 * Failure arises only when the requested billing data is incomplete.
 */
package ifac.td.taxi.usecase.invoice;

import com.td.taxi.DebugLog;
import com.td.taxi.TripData;
import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.invoice.contract.ServiceFactory;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.billing.model.billing.BillingData;
import ifac.td.taxi.billing.model.billing.Dispatch;
import ifac.td.taxi.billing.task.ExecutorHolder;
import ifac.td.taxi.billing.task.RunnableTask;
import ifac.td.taxi.data.TripDataEditor;

public class SaveDispatchUseCase extends ExecutorHolder implements RunnableTask {

    private static final String TAG = "SaveDispatchUseCase";

    private final TripDataEditor dispatchManager;
    private final Config settings;
    private final ServiceFactory dispatchService;

    /**
     * Read by fireSuccess and fireFailure at call time, so it may be null; in that case both do
     * nothing.
     */
    private Listener listener;

    private Dispatch dispatch;

    public SaveDispatchUseCase(UiExecutor uiExecutor,
                               BackgroundExecutor backgroundExecutor,
                               TripDataEditor dispatchDataManager,
                               Config settings,
                               ServiceFactory dispatchService) {
        super(uiExecutor, backgroundExecutor);
        this.dispatchManager = dispatchDataManager;
        this.settings = settings;
        this.dispatchService = dispatchService;
    }

    private void notifyFailure() {
        backgroundExecutor.execute(() -> fireFailure());
    }

    void fireSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void execute(Dispatch dispatch, Listener listener) {
        this.dispatch = dispatch;
        this.listener = listener;
        uiExecutor.runOnUi(this);
    }

    void fireFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    private void notifySuccess() {
        backgroundExecutor.execute(() -> fireSuccess());
    }

    /**
     * status starts true, so skipping the whole block reports success. This covers invoicing off, not
     * logged in, a null dispatch, default billing, or a stored dispatch that already matches.
     */
    @Override
    public void run() {
        boolean status = true;

        if (settings.isInvoiceEnabled() && settings.isLoggedIn() && dispatch != null && dispatch.isNonDefaultBilling()) {
            TripData tripData = dispatchManager.getTripData();
            Dispatch bo = tripData.getDispatch();

            // Billing data is only requested when the stored dispatch is missing, incomplete or different
            if (bo == null || !bo.hasCompleteBillingData() || !bo.equals(dispatch)) {
                // The return flag is raised before the request and is not reset on the
                // incomplete-billing path, so it stays set even when the run reports failure.
                dispatchManager.setReturnFlag(true);

                BillingData billingData = dispatchService
                        .createService(dispatch, settings.getBravoRestUrl());

                if (billingData.isComplete()) {
                    // The dispatch passed to execute is itself modified with the new billing data
                    // before being stored, so the caller's object changes too.
                    dispatch.setBillingData(billingData);
                    dispatchManager.setState(dispatch);

                    // The stored dispatch is read back through getTripData and logged only when
                    // present.
                    if (dispatchManager.getTripData().getDispatch() != null) {
                        DebugLog.debug(TAG, dispatchManager.getTripData().getDispatch().toString());
                    }
                } else {
                    // Incomplete data leaves the stored state untouched and turns the run into a
                    // failure.
                    status = false;
                }
            }
        }

        if (status) {
            notifySuccess();
        } else {
            notifyFailure();
        }
    }

    public interface Listener {
        void onSuccess();
        void onFailure();
    }
}
