/*
 * Checks the Shift–Trip tables under Robolectric with FlowManager initialised. Setup builds shift
 * 7 and one trip that points to it, both by shiftId and by the shift object. One test reads shift
 * 7 back with its fields and trip list; the other deletes the shift and asserts a false result
 * from the lookups by the shift's id and by the trip's pkId.
 */
package ifac.td.taxi.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.a.f;
import com.raizlabs.android.dbflow.e.b.u;
import com.raizlabs.android.dbflow.e.b.v;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShiftTableTest {

    private Shift shift;
    private Trip trip;

    @Before
    public void saveShiftWithTrip() {
        // Each test gets a fresh application, so FlowManager is initialised against it before any
        // row is handled.
        FlowManager.init(RuntimeEnvironment.getApplication());
        shift = new Shift();
        shift.id = 7;
        shift.startDate = "2017-05-02 06:00";
        shift.amount = 12550;
        shift.b();
        trip = new Trip();
        trip.shiftId = 7;
        trip.shift = shift;
        trip.driverName = "Ana";
        trip.totalAmount = 1830;
        trip.fromDispatch = true;
        trip.b();
    }

    @Test
    public void savedShiftLoadsBackWithItsTrips() {
        List<Shift> shifts = v.a(new f[0]).a(Shift.class).a(new u[]{ShiftTable.ID.b(7)}).c();
        // Exactly one shift with id 7 is expected back.
        assertEquals(1, shifts.size());
        Shift loaded = shifts.get(0);
        assertEquals("2017-05-02 06:00", loaded.startDate);
        assertEquals(12550, loaded.amount);
        List<Trip> trips = loaded.getTrips();
        assertEquals(1, trips.size());
        Trip back = trips.get(0);
        // The test never assigns pkId, so a positive value shows that setup gave the trip a key.
        assertTrue(trip.pkId > 0);
        assertEquals(trip.pkId, back.pkId);
        assertEquals("Ana", back.driverName);
        assertEquals(1830, back.totalAmount);
        assertTrue(back.fromDispatch);
        // The trip loaded back still resolves to shift 7.
        assertEquals(7, back.shift.id);
    }

    @Test
    public void deletingShiftDeletesItsTrips() {
        shift.delete();
        assertFalse(v.b().a(Shift.class).a(new u[]{ShiftTable.ID.b(7)}).e(FlowManager.getWritableDatabaseForTable(Shift.class)));
        assertFalse(v.b().a(Trip.class).a(new u[]{TripTable.pkId.b(trip.pkId)}).e(FlowManager.getWritableDatabaseForTable(Trip.class)));
    }
}
