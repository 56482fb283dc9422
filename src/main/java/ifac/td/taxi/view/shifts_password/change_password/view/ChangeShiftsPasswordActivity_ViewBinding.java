package ifac.td.taxi.view.shifts_password.change_password.view;

import android.support.a.ao;
import android.support.a.i;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.e;

import ifac.td.taxi.R;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;

/**
 * Assigns the activity's bound fields from the inflated layout. unbind() clears them again.
 */
public class ChangeShiftsPasswordActivity_ViewBinding<T extends ChangeShiftsPasswordActivity> implements Unbinder {
    protected T target;

    @ao
    public ChangeShiftsPasswordActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.newPassword = e.b(source, R.id.edt_new_password, "field 'newPassword'", EditText.class);
        target.newPasswordConfirm = e.b(source, R.id.edt_new_password_confirm, "field 'newPasswordConfirm'", EditText.class);
        target.buttonsGridView = e.b(source, R.id.buttons_grid_view, "field 'buttonsGridView'", OkCancelButtonView.class);
    }

    @Override
    @i
    public void unbind() {
        T target = this.target;
        // A second unbind() throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.newPassword = null;
        target.newPasswordConfirm = null;
        target.buttonsGridView = null;

        // Clearing target marks this binding as released, so unbind() succeeds only once.
        this.target = null;
    }
}
