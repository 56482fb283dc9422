/*
 * Orders shifts by id, ascending, through one shared raw Comparator that the shift table uses for
 * its number column.
 */
package ifac.td.taxi.view.shiftsummarycollection.view;

import ifac.td.taxi.trip.Shift;

import java.util.Comparator;

final class ShiftNumberComparator  implements Comparator {
    private static final ShiftNumberComparator INSTANCE = new ShiftNumberComparator();

    private ShiftNumberComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object object1, Object object2) {
        int number1 = ((Shift) object1).getId();
        int number2 = ((Shift) object2).getId();
        // Ids 3 and 7 give -4, so shift 3 sorts first.
        return number1 - number2;
    }
}
