package ifac.td.taxi.view.shiftsummarydetail.view;

import ifac.td.taxi.trip.Trip;

import java.util.Comparator;

/**
 * Sorts trips by total amount, which the table shows in hundredths.
 */
final class AmountComparator implements Comparator<Trip> {
    private static final AmountComparator INSTANCE = new AmountComparator();

    private AmountComparator() {
    }

    public static Comparator<Trip> getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Trip first, Trip second) {
        // For example, 1250 sorts before 1300, shown as 12.50 and 13.00.
        return first.getTotalAmount() - second.getTotalAmount();
    }
}
