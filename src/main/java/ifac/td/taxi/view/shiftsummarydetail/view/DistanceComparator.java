package ifac.td.taxi.view.shiftsummarydetail.view;

import ifac.td.taxi.trip.Trip;

import java.util.Comparator;

/**
 * Sorts by getDistance in tenths. The value -1, shown as "?", sorts below zero and all positive
 * distances.
 */
final class DistanceComparator implements Comparator<Trip> {
    private static final DistanceComparator INSTANCE = new DistanceComparator();

    private DistanceComparator() {
    }

    public static Comparator<Trip> getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Trip first, Trip second) {
        return first.getDistance() - second.getDistance();
    }
}
