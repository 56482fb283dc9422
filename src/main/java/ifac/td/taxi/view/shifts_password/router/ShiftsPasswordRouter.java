/*
 * Opens one of three screens by route code, and puts a password check in front when a shifts
 * password is set. route asks the store whether it is ready and, if so, opens the validation
 * screen with the code. After a correct password, that screen calls routeDirect with the same
 * code, which skips the check.
 */
package ifac.td.taxi.view.shifts_password.router;

import android.content.Context;

import ifac.td.taxi.billing.model.view.TokenView;
import ifac.td.taxi.navigation.Navigator;

public class ShiftsPasswordRouter {

    public static final int ROUTE_CHANGE_PASSWORD = 1;

    public static final int ROUTE_SHIFT_SUMMARY = 2;

    public static final int ROUTE_STATISTICS = 3;

    private final TokenView passwordStore;

    public ShiftsPasswordRouter(TokenView passwordStore) {
        this.passwordStore = passwordStore;
    }


    /**
     * A code other than the three constants opens nothing.
     */
    private void dispatchRoute(Context context, int routeCode) {
        if (routeCode == ROUTE_CHANGE_PASSWORD) {
            Navigator.openChangePassword(context);
        } else if (routeCode == ROUTE_SHIFT_SUMMARY) {
            Navigator.openShiftSummary(context);
        } else if (routeCode == ROUTE_STATISTICS) {
            Navigator.openStatistics(context);
        }
    }

    // When a shifts password is set, it has to be validated before the target screen opens.
    public void route(Context context, int routeCode) {
        if (passwordStore.isReady()) {
            Navigator.openValidateShiftsPassword(context, routeCode);
        } else {
            dispatchRoute(context, routeCode);
        }
    }

    public void routeDirect(Context context, int routeCode) {
        dispatchRoute(context, routeCode);
    }
}
