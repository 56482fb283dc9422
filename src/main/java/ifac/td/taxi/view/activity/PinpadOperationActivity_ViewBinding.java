/*
 * Binds the three views of PinpadOperationActivity by their layout ids and clears them again. The
 * constructor fills messageHeaderTV, messageContentTV and buttonGridView from source, and
 * ButterKnife's findRequiredViewAsType throws when a view is missing or has another type. unbind
 * nulls the same fields and drops the target, so calling it a second time throws
 * IllegalStateException.
 */
package ifac.td.taxi.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ifac.td.taxi.R;

public class PinpadOperationActivity_ViewBinding<T extends PinpadOperationActivity> implements Unbinder {
    protected T target;

    @UiThread
    public PinpadOperationActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.messageHeaderTV = Utils.findRequiredViewAsType(source, R.id.messageHeaderTV, "field 'messageHeaderTV'", TextView.class);
        target.messageContentTV = Utils.findRequiredViewAsType(source, R.id.messageContentTV, "field 'messageContentTV'", TextView.class);
        target.buttonGridView = Utils.findRequiredViewAsType(source, R.id.gridviewokcancel, "field 'buttonGridView'", GridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.messageHeaderTV = null;
        target.messageContentTV = null;
        target.buttonGridView = null;

        this.target = null;
    }
}
