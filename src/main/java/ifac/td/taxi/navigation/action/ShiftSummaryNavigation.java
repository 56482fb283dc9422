/*
 * Opens the shift summary screen only when the trip repository holds at least one trip. Otherwise
 * it shows a long toast with the empty shift list text and stays on the current screen.
 */
package ifac.td.taxi.navigation.action;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import ifac.td.taxi.R;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.navigation.NavigationAction;
import ifac.td.taxi.view.shiftsummarycollection.view.ShiftSummaryActivity;

public class ShiftSummaryNavigation implements NavigationAction {

    @Override
    public void navigate(@NonNull Context context) {
        if (TripRepository.countAll() > 0) {
            Intent intent = new Intent(context, ShiftSummaryActivity.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.empty_shift_list, Toast.LENGTH_LONG).show();
        }
    }
}
