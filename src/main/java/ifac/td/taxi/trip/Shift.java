/*
 * Holds one shift: an id, start and end date strings, an amount, start and end values for hired
 * and free distance and for hired and on time, and a list of its trips. ShiftTable reads and
 * writes the public fields directly, and its loadFromCursor and cascade methods call getTrips. The
 * trips have no column in the Shift table, so the list is filled on demand by a query built on
 * TripTable.shiftId and this shift's id.
 */
package ifac.td.taxi.trip;

import com.raizlabs.android.dbflow.e.b.a.f;
import com.raizlabs.android.dbflow.e.b.u;
import com.raizlabs.android.dbflow.e.b.v;
import com.raizlabs.android.dbflow.f.b_2;

import java.util.List;

public class Shift extends b_2 {

    public static String SHIFT_ID_KEY = "SHIFT_ID";

    public int id;

    public String startDate;

    public String endDate;

    public int amount;

    public int distanceHiredStart;

    public int distanceFreeStart;

    public int timeHiredStart;

    public int timeOnStart;

    public int distanceHiredEnd;

    public int distanceFreeEnd;

    public int timeHiredEnd;

    public int timeOnEnd;

    /**
     * Both null and an empty list count as not loaded, so getTrips queries again in either case.
     */
    private List<Trip> trips;

    public Shift() {
    }

    /**
     * Keeps the passed list itself, not a copy, so the caller's later changes to it show through
     * getTrips.
     */
    public Shift(int id, String startDate, String endDate, int amount, int distanceHiredStart, int distanceFreeStart, int timeHiredStart, int timeOnStart, int distanceHiredEnd, int distanceFreeEnd, int timeHiredEnd, int timeOnEnd, List<Trip> trips) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.amount = amount;
        this.distanceHiredStart = distanceHiredStart;
        this.distanceFreeStart = distanceFreeStart;
        this.timeHiredStart = timeHiredStart;
        this.timeOnStart = timeOnStart;
        this.distanceHiredEnd = distanceHiredEnd;
        this.distanceFreeEnd = distanceFreeEnd;
        this.timeHiredEnd = timeHiredEnd;
        this.timeOnEnd = timeOnEnd;
        this.trips = trips;
    }

    public void setTrips(List<Trip> trips) {
        this.trips = trips;
    }

    // Loads the trips of this shift from the database when none are held yet.
    public List<Trip> getTrips(){
        // Because an empty list also triggers the query, a shift with no trips runs it on every
        // call, and an empty list set earlier is replaced by the query result.
        if(trips == null || trips.isEmpty()){
            trips = v.a(new f[0]).a(Trip.class).a(new u[]{TripTable.shiftId.b(this.id)}).c();
        }
        return trips;
    }

    public int getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getAmount() {
        return amount;
    }

    public int getDistanceHiredStart() {
        return distanceHiredStart;
    }

    public int getDistanceFreeStart() {
        return distanceFreeStart;
    }

    public int getTimeHiredStart() {
        return timeHiredStart;
    }

    public int getTimeOnStart() {
        return timeOnStart;
    }

    public int getDistanceHiredEnd() {
        return distanceHiredEnd;
    }

    public int getDistanceFreeEnd() {
        return distanceFreeEnd;
    }

    public int getTimeHiredEnd() {
        return timeHiredEnd;
    }

    public int getTimeOnEnd() {
        return timeOnEnd;
    }
}
