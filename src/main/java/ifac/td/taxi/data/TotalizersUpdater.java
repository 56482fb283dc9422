/*
 * Writes meter totalizer events into the latest shift record on a background thread. The single
 * instance is created when the class loads and registers itself with the default EventBus.
 */
package ifac.td.taxi.data;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.event.meter.TotalizersEvent;

public class TotalizersUpdater {
    private static TotalizersUpdater instance = new TotalizersUpdater();

    private TotalizersUpdater(){
        EventBus.getDefault().register(this);
    }

    public static TotalizersUpdater getInstance(){
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void updateTotalizers(TotalizersEvent totals) {
        Shift current = TripRepository.findLatest();
        // A negative start value uses updateRecord, otherwise a negative end value uses
        // updateTotals; when both are set, nothing is written.
        if (current.getDistanceHiredStart() < 0) {
            TripRepository.updateRecord(totals.getHiredDistance(), totals.getTotalDistance(), totals.getTrips(), totals.getAmount(), current.getId());
        } else if (current.getDistanceHiredEnd() < 0) {
            TripRepository.updateTotals(totals.getHiredDistance(), totals.getTotalDistance(), totals.getTrips(), totals.getAmount(), current.getId());
        }
    }
}
