package ifac.td.taxi.database.repository;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.u;
import com.raizlabs.android.dbflow.e.b.v;

import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.trip.TripTable;

import java.util.List;

/**
 * The stored trips (services). A trip's receipt number is its id, the driver's number its
 * driverName, the driver's code its driverId and the zone code its cityId.
 */
public class ServiceRepository {

    private ServiceRepository() {
    }

    /**
     * The trips of a shift, in the order they were stored. A trip is active while it has no end
     * date.
     */
    public static List<Trip> findByIdAndActive(int shiftId, boolean active) {
        List<Trip> trips = v.a().a(Trip.class).a(new u[]{TripTable.shiftId.b(shiftId)}).c();
        trips.removeIf(trip -> (trip.endDate == null || trip.endDate.isEmpty()) != active);
        return trips;
    }

    /**
     * The trip stored last, or null when none is stored.
     */
    public static Trip findFirst() {
        String pkId = DatabaseUtils.stringForQuery(FlowManager.getWritableDatabaseForTable(Trip.class).database,
                "SELECT MAX(`pk_id`) FROM " + FlowManager.a(Trip.class), null);
        if (pkId == null) {
            return null;
        }
        List<Trip> trips = v.a().a(Trip.class).a(new u[]{TripTable.pkId.b(Long.parseLong(pkId))}).c();
        return trips.isEmpty() ? null : trips.get(0);
    }

    /**
     * Stores the receipt text of the driver's trip with that receipt number in that zone.
     */
    public static void updateNames(String zoneCode, int receiptNumber, String text, String driverCode) {
        List<Trip> trips = v.a().a(Trip.class).a(new u[]{TripTable.recordId.b(receiptNumber),
                TripTable.driverId.b(driverCode), TripTable.cityId.b(zoneCode)}).c();
        for (Trip trip : trips) {
            trip.ticketBuffer = text;
            trip.d();
        }
    }

    public static void deleteById(int id) {
        for (Trip trip : v.a().a(Trip.class).a(new u[]{TripTable.recordId.b(id)}).c()) {
            trip.delete();
        }
    }

    public static List<Trip> findByNameAndCode(String driverNumber, String driverCode) {
        return v.a().a(Trip.class).a(new u[]{TripTable.driverName.b(driverNumber), TripTable.driverId.b(driverCode)}).c();
    }

    public static int countByNameAndCode(String driverNumber, String driverCode) {
        return findByNameAndCode(driverNumber, driverCode).size();
    }
}
