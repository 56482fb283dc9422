/*
 * Connects TCCActivity's annotated fields to their views. The constructor looks up each view by id
 * in the given source view and assigns it into the target's fields. unbind sets those fields and
 * the stored target to null. A second unbind throws because the target is already gone.
 */
package ifac.td.taxi.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ifac.td.taxi.R;

public class TCCActivity_ViewBinding<T extends TCCActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TCCActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails when the view is missing or is not of the stated class; the quoted text
    // names the field in that error.
    target.att1Spinner = Utils.findRequiredViewAsType(source, R.id.att1Spinner, "field 'att1Spinner'", Spinner.class);
    target.att2Spinner = Utils.findRequiredViewAsType(source, R.id.att2Spinner, "field 'att2Spinner'", Spinner.class);
    target.att3Spinner = Utils.findRequiredViewAsType(source, R.id.att3Spinner, "field 'att3Spinner'", Spinner.class);
    target.att4Spinner = Utils.findRequiredViewAsType(source, R.id.att4Spinner, "field 'att4Spinner'", Spinner.class);
    target.att1Text = Utils.findRequiredViewAsType(source, R.id.att1Text, "field 'att1Text'", TextView.class);
    target.att2Text = Utils.findRequiredViewAsType(source, R.id.att2Text, "field 'att2Text'", TextView.class);
    target.att3Text = Utils.findRequiredViewAsType(source, R.id.att3Text, "field 'att3Text'", TextView.class);
    target.att4Text = Utils.findRequiredViewAsType(source, R.id.att4Text, "field 'att4Text'", TextView.class);
    target.tccGV = Utils.findRequiredViewAsType(source, R.id.tcc_grid_view, "field 'tccGV'", GridView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; calling it again throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.att1Spinner = null;
    target.att2Spinner = null;
    target.att3Spinner = null;
    target.att4Spinner = null;
    target.att1Text = null;
    target.att2Text = null;
    target.att3Text = null;
    target.att4Text = null;
    target.tccGV = null;

    // Dropping the target last lets the null check above catch any repeat call.
    this.target = null;
  }
}
