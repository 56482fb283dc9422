/*
 * Before each test, stores a trip of 1830 in the latest shift, then checks it from three sides:
 * the shift's trip list, the statistics series that StatisticsLoader posts on the default
 * EventBus, and the shift's amount after the recorder goes idle. The test instance registers
 * itself on the bus in @Before and unregisters in @After, so each test catches only its own entry.
 */
package ifac.td.taxi.database.repository;

import static org.junit.Assert.assertEquals;

import com.raizlabs.android.dbflow.config.FlowManager;

import ifac.td.taxi.statistic.entry.StatisticEntry;
import ifac.td.taxi.state.StateRecorder;
import ifac.td.taxi.statistics.StatisticsLoader;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripRepositoryTest {
    private StatisticEntry entry;
    private Shift shift;

    /**
     * Runs for each StatisticEntry posted while registered; the test reads entry right after run()
     * returns, so the post must be delivered on the calling thread.
     */
    @Subscribe
    public void onEntry(StatisticEntry entry) {
        this.entry = entry;
    }

    @Before
    public void openShiftWithTrip() {
        FlowManager.init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        StateRecorder.setIdle(false);
        shift = TripRepository.findLatest();
        Trip trip = new Trip();
        trip.shiftId = shift.id;
        trip.startTrip = System.currentTimeMillis();
        trip.endDate = "02/05/17 06:30";
        trip.totalAmount = 1830;
        trip.distance = 52;
        trip.b();
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void savedTripIsInItsShiftAndInTodaysStatistics() {
        List<Trip> trips = ServiceRepository.findByIdAndActive(shift.id, false);
        assertEquals(1, trips.size());
        assertEquals(1830, trips.get(0).totalAmount);
        new StatisticsLoader(2).run();
        float[] amounts = entry.getStatistic().getFirstSeries();
        // The 1830 stored shows as 18.30 in the last slot, so the series divides by 100; the slot
        // before it holds 0.
        assertEquals(18.30f, amounts[amounts.length - 1], 0.001f);
        assertEquals(0f, amounts[amounts.length - 2], 0.001f);
    }

    @Test
    public void closingTheShiftStoresItsTotal() {
        StateRecorder.setIdle(true);
        Shift closed = TripRepository.findLatest();
        assertEquals(shift.id, closed.id);
        assertEquals(1830, closed.amount);
    }
}
