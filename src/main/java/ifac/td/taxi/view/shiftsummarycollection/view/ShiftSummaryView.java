/*
 * The calls a shift list presenter makes on its screen.
 */
package ifac.td.taxi.view.shiftsummarycollection.view;

import ifac.td.taxi.trip.Shift;

import java.util.List;

public interface ShiftSummaryView {
    void openCsv();

    void showShifts(List<Shift> shifts);
}
