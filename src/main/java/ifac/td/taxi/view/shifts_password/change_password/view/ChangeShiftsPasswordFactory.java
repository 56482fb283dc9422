/*
 * Builds the change-password screen's collaborators: a toast-based messenger, and a presenter
 * backed by whatever ShiftsPasswordStore.getInstance returns for the context.
 */
package ifac.td.taxi.view.shifts_password.change_password.view;

import android.content.Context;

import ifac.td.taxi.billing.model.view.TokenView;
import ifac.td.taxi.data.shifts.ShiftsPasswordStore;
import ifac.td.taxi.view.notify.Notifier;
import ifac.td.taxi.view.notify.impl.ToastNotifier;
import ifac.td.taxi.view.shifts_password.change_password.presenter.ChangeShiftsPasswordPresenter;

public class ChangeShiftsPasswordFactory {

    public static Notifier createMessenger(Context context) {
        return new ToastNotifier(context);
    }

    public static ChangeShiftsPasswordPresenter createPresenter(Context context) {
        // The presenter sees the store only through the TokenView type it depends on.
        TokenView passwordStore = ShiftsPasswordStore.getInstance(context);
        return new ChangeShiftsPasswordPresenter(passwordStore);
    }
}
