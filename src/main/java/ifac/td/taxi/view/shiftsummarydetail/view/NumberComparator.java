/*
 * Orders trips by ascending id for the table's "#" column by returning the difference of the two
 * ids; getInstance hands out one shared instance.
 */
package ifac.td.taxi.view.shiftsummarydetail.view;

import ifac.td.taxi.trip.Trip;

import java.util.Comparator;

final class NumberComparator implements Comparator<Trip> {
    private static final NumberComparator INSTANCE = new NumberComparator();

    private NumberComparator() {
    }

    public static Comparator<Trip> getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Trip first, Trip second) {
        return first.getId() - second.getId();
    }
}
