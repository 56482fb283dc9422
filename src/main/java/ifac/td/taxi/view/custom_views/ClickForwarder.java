/*
 * Adapts View.OnClickListener to OkCancelButtonView by handing every click to that view's
 * package-private dispatchClick, which decides between ok and cancel.
 */
package ifac.td.taxi.view.custom_views;

import android.view.View;

final class ClickForwarder implements View.OnClickListener {
    private final OkCancelButtonView view;

    private ClickForwarder(OkCancelButtonView view) {
        this.view = view;
    }

    public static View.OnClickListener forward(OkCancelButtonView button) {
        return new ClickForwarder(button);
    }

    @Override
    public void onClick(View v) {
        view.dispatchClick(v);
    }
}
