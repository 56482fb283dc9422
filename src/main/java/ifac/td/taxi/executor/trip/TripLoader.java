/*
 * Run on a worker, it queries the trips filtered by the given shiftId and posts the resulting list
 * on the default EventBus in a GetTripsEvent.
 */
package ifac.td.taxi.executor.trip;

import com.raizlabs.android.dbflow.e.b.u;
import com.raizlabs.android.dbflow.e.b.v;

import ifac.td.taxi.event.trip.GetTripsEvent;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.trip.TripTable;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the trips of one shift and posts them in a GetTripsEvent.
 */
public class TripLoader implements Runnable {
    /**
     * Fixed for the task. Running it again posts a new list read at that time.
     */
    private final int shiftId;

    public TripLoader(int shiftId) {
        this.shiftId = shiftId;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new GetTripsEvent(v.a().a(Trip.class).a(new u[]{TripTable.shiftId.b(shiftId)}).c()));
    }
}
