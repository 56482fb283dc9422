/*
 * Connects the activity's three view fields to views in its layout and clears them again.
 * ButterKnife.bind on the activity constructs this class, and unbind nulls the same fields and
 * drops the target.
 */
package ifac.td.taxi.view.shifts_password.change_password.view;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ifac.td.taxi.R;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;

public class ChangeShiftsPasswordActivity_ViewBinding<T extends ChangeShiftsPasswordActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ChangeShiftsPasswordActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type, and
        // the quoted field name appears in that error.
        target.newPassword = Utils.findRequiredViewAsType(source, R.id.edt_new_password, "field 'newPassword'", EditText.class);
        target.newPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.edt_new_password_confirm, "field 'newPasswordConfirm'", EditText.class);
        target.buttonsGridView = Utils.findRequiredViewAsType(source, R.id.buttons_grid_view, "field 'buttonsGridView'", OkCancelButtonView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails fast instead of touching an already released target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.newPassword = null;
        target.newPasswordConfirm = null;
        target.buttonsGridView = null;

        this.target = null;
    }
}
