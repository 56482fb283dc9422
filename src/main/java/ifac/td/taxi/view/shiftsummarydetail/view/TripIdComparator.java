/*
 * Orders trips by ascending id by returning the id difference; ShiftDetailActivity attaches it to
 * the time column, so that column sorts by id.
 */
package ifac.td.taxi.view.shiftsummarydetail.view;

import ifac.td.taxi.trip.Trip;

import java.util.Comparator;

final class TripIdComparator implements Comparator<Trip> {
    private static final TripIdComparator INSTANCE = new TripIdComparator();

    private TripIdComparator() {
    }

    public static Comparator<Trip> getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Trip first, Trip second) {
        return first.getId() - second.getId();
    }
}
