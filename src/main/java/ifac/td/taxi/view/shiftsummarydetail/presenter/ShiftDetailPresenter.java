/*
 * Drives the shift detail screen by queuing trip loading and CSV exports on the shared executor
 * and passing bus events back to the view on the main thread. trips is set only in onGetTrips, so
 * both CSV methods give the exporter null until trips have arrived. The two exports differ only in
 * the event set as target, and each target type matches one subscriber below, which either opens
 * the file or sends it by email.
 */
package ifac.td.taxi.view.shiftsummarydetail.presenter;

import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.event.trip.GetTripsEvent;
import ifac.td.taxi.event.trip.SendEmailCsvGeneratedEvent;
import ifac.td.taxi.notification.SuccessNotification;
import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.csv.CsvExporter;
import ifac.td.taxi.executor.trip.TripLoader;
import ifac.td.taxi.view.EventBusRegistrar;
import ifac.td.taxi.view.shiftsummarydetail.view.ShiftDetailView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShiftDetailPresenter extends EventBusRegistrar {
    private final ShiftDetailView view;
    /**
     * The last list received in onGetTrips; null before that.
     */
    private List<Trip> trips;

    public ShiftDetailPresenter(ShiftDetailView view) {
        this.view = view;
    }

    private void submit(Runnable task) {
        AppExecutors.getInstance().submitTask(task);
    }

    public void loadTrips(int currentGroupId) {
        // Results come back through onGetTrips.
        submit(new TripLoader(currentGroupId));
    }

    public void generateImportCsv() {
        CsvExporter importCsvTask = new CsvExporter(trips);
        importCsvTask.setTarget(new SuccessNotification());
        submit(importCsvTask);
    }

    public void generateEmailCsv() {
        CsvExporter emailTask = new CsvExporter(trips);
        emailTask.setTarget(new SendEmailCsvGeneratedEvent());
        submit(emailTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTrips(GetTripsEvent event) {
        // Cached so that later exports use the list on screen.
        trips = event.getTrips();
        view.showTrips(event.getTrips());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportCsvGenerated(SuccessNotification event) {
        view.openCsv();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendEmailCsvGeneratedEvent(SendEmailCsvGeneratedEvent event) {
        view.sendEmailWithCsv2();
    }
}
