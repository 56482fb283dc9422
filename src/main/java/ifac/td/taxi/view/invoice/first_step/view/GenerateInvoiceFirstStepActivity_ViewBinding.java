/*
 * Fills and clears the three @BindView fields of the first-step activity. The constructor finds
 * each view by id under the source view and casts it; a missing view or a wrong type fails with an
 * error naming the quoted field. unbind nulls the fields and the target, so calling it a second
 * time throws IllegalStateException.
 */
package ifac.td.taxi.view.invoice.first_step.view;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ifac.td.taxi.R;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;

public class GenerateInvoiceFirstStepActivity_ViewBinding<T extends GenerateInvoiceFirstStepActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GenerateInvoiceFirstStepActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field \'progressBarLayout\'", RelativeLayout.class);
    target.buttonsGridView = Utils.findRequiredViewAsType(source, R.id.buttons_grid_view, "field \'buttonsGridView\'", OkCancelButtonView.class);
    target.nifView = Utils.findRequiredViewAsType(source, R.id.edt_nif, "field \'nifView\'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBarLayout = null;
    target.buttonsGridView = null;
    target.nifView = null;

    this.target = null;
  }
}
