/*
 * Connects the shift list screen to background work: each request builds a task and queues it on
 * the shared executor, and results come back as event-bus events whose handlers run on the main
 * thread and call the view. No method returns data, so the view changes only through the two
 * subscribers.
 */
package ifac.td.taxi.view.shiftsummarycollection.presenter;

import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.statistic.holder.ItemHolder;
import ifac.td.taxi.notification.SuccessNotification;
import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.csv.CsvExporter;
import ifac.td.taxi.cache.SampleDataGenerator;
import ifac.td.taxi.view.EventBusRegistrar;
import ifac.td.taxi.view.shiftsummarycollection.view.ShiftSummaryView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShiftSummaryPresenter extends EventBusRegistrar {
    private ShiftSummaryView view;

    public ShiftSummaryPresenter(ShiftSummaryView view) {
        this.view = view;
    }

    /**
     * Exports the trips of the given shift to a CSV file, if it has any.
     */
    public void loadShifts(int shiftType) {
        // With no matching trips nothing is queued, so this call leads to no SuccessNotification.
        List<Trip> result = ServiceRepository.findByIdAndActive(shiftType, false);
        if (!result.isEmpty()) {
            CsvExporter csvExporter = new CsvExporter(result);
            // SuccessNotification is the event type that onCsvGenerated subscribes to.
            csvExporter.setTarget(new SuccessNotification());
            AppExecutors.getInstance().submitTask(csvExporter);
        }
    }

    public void exportCsv() {
        SampleDataGenerator sampleDataGenerator = new SampleDataGenerator();
        AppExecutors.getInstance().submitTask(sampleDataGenerator);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCsvGenerated(SuccessNotification notification){
        view.openCsv();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetShifts(ItemHolder holder) {
        view.showShifts(holder.getItems());
    }

}
