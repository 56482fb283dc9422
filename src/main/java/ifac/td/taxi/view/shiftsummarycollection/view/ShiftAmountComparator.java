/*
 * Orders shifts by amount, ascending, through one shared raw Comparator that the shift table uses
 * for its amount column.
 */
package ifac.td.taxi.view.shiftsummarycollection.view;

import ifac.td.taxi.trip.Shift;

import java.util.Comparator;

final class ShiftAmountComparator implements Comparator {
    private static final ShiftAmountComparator INSTANCE = new ShiftAmountComparator();

    private ShiftAmountComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object object1, Object object2) {
        int amount1= ((Shift)object1).getAmount();
        int amount2= ((Shift)object2).getAmount();
        // Amounts 1500 and 900 give 600, so the first shift sorts after the second.
        return amount1-amount2;
    }
}
