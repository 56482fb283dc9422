/*
 * Builds the validation screen's collaborators: a toast messenger, a router and a presenter. The
 * router and the presenter each get their store through createPasswordStore, so both work from
 * whatever ShiftsPasswordStore.getInstance returns for the context.
 */
package ifac.td.taxi.view.shifts_password.validate_password.view;

import android.content.Context;

import ifac.td.taxi.billing.model.view.TokenView;
import ifac.td.taxi.data.shifts.ShiftsPasswordStore;
import ifac.td.taxi.view.notify.Notifier;
import ifac.td.taxi.view.notify.impl.ToastNotifier;
import ifac.td.taxi.view.shifts_password.router.ShiftsPasswordRouter;
import ifac.td.taxi.view.shifts_password.validate_password.presenter.ValidateShiftsPasswordPresenter;

public class ValidateShiftsPasswordFactory {

    public static Notifier createMessenger(Context context) {
        return new ToastNotifier(context);
    }

    public static ShiftsPasswordRouter createRouter(Context context) {
        TokenView passwordStore = createPasswordStore(context);
        return new ShiftsPasswordRouter(passwordStore);
    }

    public static ValidateShiftsPasswordPresenter createPresenter(Context context) {
        TokenView passwordStore = createPasswordStore(context);
        return new ValidateShiftsPasswordPresenter(passwordStore);
    }

    /**
     * The single place where the store is looked up, so the router and the presenter always obtain
     * it the same way.
     */
    private static TokenView createPasswordStore(Context context) {
        return ShiftsPasswordStore.getInstance(context);
    }

}
