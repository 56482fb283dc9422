/*
 * Reads and updates shifts with raw SQL aggregates and DBFlow queries. findLatest takes MAX(id)
 * and loads that row by id. The two update methods load a shift by id, overwrite either its start
 * or its end totalizers, and save it; a missing shift leaves them doing nothing. countAll counts
 * the trip table directly.
 */
package ifac.td.taxi.database.repository;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.u;
import com.raizlabs.android.dbflow.e.b.v;

import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.ShiftTable;
import ifac.td.taxi.trip.Trip;

import java.util.List;

/**
 * The stored shifts, and how many trips are stored.
 */
public class TripRepository {

    private TripRepository() {
    }

    /**
     * Every raw query runs on the writable database that DBFlow holds for the table's class.
     */
    private static SQLiteDatabase database(Class<?> table) {
        return FlowManager.getWritableDatabaseForTable(table).database;
    }

    public static long countAll() {
        // FlowManager.a supplies the table name in the SQL. An empty table gives 0.
        return DatabaseUtils.longForQuery(database(Trip.class), "SELECT COUNT(*) FROM " + FlowManager.a(Trip.class), null);
    }

    /**
     * The shift with the highest id, or null when no shift is stored.
     */
    public static Shift findLatest() {
        // MAX over an empty table is NULL, which stringForQuery returns as null, so no shift gives
        // null. For example, ids 1, 2 and 5 give 5, which is then loaded.
        String id = DatabaseUtils.stringForQuery(database(Shift.class), "SELECT MAX(`id`) FROM " + FlowManager.a(Shift.class), null);
        return id == null ? null : findById(Integer.parseInt(id));
    }

    private static Shift findById(int shiftId) {
        // With several matching rows, the first one returned is taken.
        List<Shift> shifts = v.a().a(Shift.class).a(new u[]{ShiftTable.ID.b(shiftId)}).c();
        return shifts.isEmpty() ? null : shifts.get(0);
    }

    /**
     * Stores the meter's totalizers at the start of the shift.
     */
    public static void updateRecord(int distanceHired, int distanceFree, int timeHired, int timeOn, int shiftId) {
        // Only the four start fields change; the end fields keep their values.
        Shift shift = findById(shiftId);
        if (shift != null) {
            shift.distanceHiredStart = distanceHired;
            shift.distanceFreeStart = distanceFree;
            shift.timeHiredStart = timeHired;
            shift.timeOnStart = timeOn;
            shift.d();
        }
    }

    /**
     * Stores the meter's totalizers at the end of the shift.
     */
    public static void updateTotals(int distanceHired, int distanceFree, int timeHired, int timeOn, int shiftId) {
        // Only the four end fields change, so the start values stored when the shift opened stay
        // in place.
        Shift shift = findById(shiftId);
        if (shift != null) {
            shift.distanceHiredEnd = distanceHired;
            shift.distanceFreeEnd = distanceFree;
            shift.timeHiredEnd = timeHired;
            shift.timeOnEnd = timeOn;
            shift.d();
        }
    }
}
