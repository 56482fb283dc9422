/*
 * Completes an Invoice with the vehicle and first trip from its providers, validates it, and asks
 * the InvoiceFactory to create a RideInfo at the configured invoice URL. generate runs this
 * synchronously and returns the result, where null means invalid input or no result from the
 * factory. execute instead stores the invoice and listener and queues this task on uiExecutor; run
 * then posts onSuccess or onFailure through backgroundExecutor.
 */
package ifac.td.taxi.usecase.invoice;

import com.td.taxi.DebugLog;
import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.invoice.contract.InvoiceFactory;
import ifac.td.taxi.invoice.contract.VehicleProvider;
import ifac.td.taxi.invoice.contract.Source;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.model.trip.Trip;
import ifac.td.taxi.billing.task.ExecutorHolder;
import ifac.td.taxi.billing.task.RunnableTask;
import ifac.td.taxi.invoice.model.RideInfo;
import ifac.td.taxi.data.TripDataEditor;

public class GenerateInvoiceUseCase extends ExecutorHolder implements RunnableTask {

    private static final String TAG = "GenerateInvoiceUseCase";

    private final Config settings;
    private final InvoiceFactory invoiceService;
    private final VehicleProvider customerProvider;
    private final Source paymentProvider;
    private final TripDataEditor loader;

    private Invoice invoice;
    private Listener listener;

    public GenerateInvoiceUseCase(UiExecutor uiExecutor,
                                  BackgroundExecutor backgroundExecutor,
                                  Config settings,
                                  InvoiceFactory invoiceService,
                                  VehicleProvider customerProvider,
                                  Source paymentProvider,
                                  TripDataEditor tripDataLoader) {
        super(uiExecutor, backgroundExecutor);

        this.settings = settings;
        this.invoiceService = invoiceService;
        this.customerProvider = customerProvider;
        this.paymentProvider = paymentProvider;
        this.loader = tripDataLoader;
    }

    /**
     * Mutates the passed Invoice: vehicle and trip are set before isValid is checked, so validity
     * is judged on the completed object.
     */
    private RideInfo buildInvoice(Invoice bo) {
            Trip trip = paymentProvider.provideFirst();

            bo.setVehicle(customerProvider.provideVehicle());
            bo.setTrip(trip);

            RideInfo resultBO = null;
            if (bo.isValid()) {
                resultBO = invoiceService.createRideInfo(bo, settings.getInvoiceUrl());
                if (resultBO != null) {
                    // The TripDataEditor flag is cleared only after a RideInfo is actually
                    // produced; invalid invoices and null factory results leave it untouched.
                    loader.setFlag(false);
                }
            } else {
                DebugLog.debug(TAG, "Invoice bo is not valid " + bo.toString());
            }
            return resultBO;
    }

    public RideInfo generate(Invoice bo) {
        return buildInvoice(bo);
    }

    /**
     * fireSuccess and fireFailure call the listener without a null check, so run must only follow
     * execute with a non-null listener; generate needs no listener.
     */
    void fireFailure() {
        listener.onFailure();
    }

    public void execute(Invoice bo, Listener listener) {
        this.invoice = bo;
        this.listener = listener;
        uiExecutor.runOnUi(this);
    }

    void fireSuccess(RideInfo resultBO) {
        listener.onSuccess(resultBO);
    }

    @Override
    public void run() {
        RideInfo rideInfo = buildInvoice(invoice);
        if (rideInfo != null) {
            // rideInfo is effectively final, so the lambda captures this run's result rather than
            // rereading a field.
            backgroundExecutor.execute(() -> fireSuccess(rideInfo));
        } else {
            backgroundExecutor.execute(() -> fireFailure());
        }
    }

    public interface Listener {
        void onSuccess(RideInfo resultBO);
        void onSkipped();
        void onFailure();
    }
}
