/*
 * Fills and clears the three @BindView fields of the second-step activity: the form container, the
 * progress overlay and the button bar. The constructor finds each view by id under the source view
 * and casts it; a missing view or a wrong type fails with an error naming the quoted field. unbind
 * nulls the fields and the target, so calling it twice throws IllegalStateException.
 */
package ifac.td.taxi.view.invoice.second_step.view;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ifac.td.taxi.R;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;

public class GenerateInvoiceSecondStepActivity_ViewBinding<T extends GenerateInvoiceSecondStepActivity> implements
    Unbinder {
  protected T target;

  @UiThread
  public GenerateInvoiceSecondStepActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.formContainer = Utils.findRequiredViewAsType(source, R.id.ll_form_container, "field \'formContainer\'", LinearLayout.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field \'progressBarLayout\'", RelativeLayout.class);
    target.buttonsGridView = Utils.findRequiredViewAsType(source, R.id.buttons_grid_view, "field \'buttonsGridView\'", OkCancelButtonView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.formContainer = null;
    target.progressBarLayout = null;
    target.buttonsGridView = null;

    this.target = null;
  }
}
