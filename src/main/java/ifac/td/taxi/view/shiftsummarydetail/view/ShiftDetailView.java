/*
 * Screen operations that ShiftDetailActivity implements: show trips, e-mail the CSV and open the
 * CSV.
 */
package ifac.td.taxi.view.shiftsummarydetail.view;

import ifac.td.taxi.trip.Trip;

import java.util.List;

public interface ShiftDetailView {
    void showTrips(List<Trip> trips);
    void sendEmailWithCsv2();
    void openCsv();
}
