/*
 * Sets a new shifts password through the change screen, then opens the statistics route through
 * the password router and checks that only the new password opens it. The flow crosses three
 * screens: each started intent is taken from Robolectric's record, and the next activity is built
 * from it.
 */
package ifac.td.taxi.view.shifts_password.change_password.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import ifac.td.taxi.R;
import ifac.td.taxi.data.shifts.ShiftsPasswordStore;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.shifts_password.router.ShiftsPasswordRouter;
import ifac.td.taxi.view.shifts_password.validate_password.view.ValidateShiftsPasswordActivity;
import ifac.td.taxi.view.shifts_password.validate_password.view.ValidateShiftsPasswordFactory;
import ifac.td.taxi.view.statistic.StatisticActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeShiftsPasswordActivityTest {

    /**
     * Clicks the first grid button by asking the adapter for its view at position 0, with no view
     * to reuse. The adapter must attach the click handler there for the click to reach the screen.
     */
    private static void accept(Activity screen) {
        GridView buttons = (GridView) screen.findViewById(R.id.buttons_grid_view);
        buttons.getAdapter().getView(0, null, buttons).performClick();
    }

    /**
     * Runs after each test and calls refresh on the store obtained for the application, before any
     * later test reads it.
     */
    @After
    public void clearPassword() {
        ShiftsPasswordStore.getInstance(RuntimeEnvironment.getApplication()).refresh();
    }

    @Test
    public void changedPasswordKeepsTheReportsClosedToAWrongOneAndOpensThem() {
        ChangeShiftsPasswordActivity change = Robolectric.setupActivity(ChangeShiftsPasswordActivity.class);
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("4321");
        ((EditText) change.findViewById(R.id.edt_new_password_confirm)).setText("4321");
        // Both fields hold the same value, so accepting must finish the screen and start
        // TDActivity.
        accept(change);
        assertTrue(change.isFinishing());
        assertEquals(TDActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        // the main screen's grid item "statistics"
        Activity main = Robolectric.setupActivity(Activity.class);
        // A bare Activity is enough as a starting point: the router is created from it and routes
        // from it, and the intent it started is read back on the next line.
        ValidateShiftsPasswordFactory.createRouter(main).route(main, ShiftsPasswordRouter.ROUTE_STATISTICS);
        // The router's started intent is the one used to open the validation screen, so its extras
        // reach that screen as they would in the app.
        Intent validate = shadowOf(main).getNextStartedActivity();
        ValidateShiftsPasswordActivity check = Robolectric.buildActivity(ValidateShiftsPasswordActivity.class, validate).setup().get();
        EditText password = (EditText) check.findViewById(R.id.edt_password);

        // 1234 is not the password just set, so accepting must neither start a screen nor finish.
        password.setText("1234");
        accept(check);
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(check.isFinishing());

        // The same field is reused. With the new password, the route's target StatisticActivity
        // starts and the check screen finishes.
        password.setText("4321");
        accept(check);
        assertEquals(StatisticActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }
}
