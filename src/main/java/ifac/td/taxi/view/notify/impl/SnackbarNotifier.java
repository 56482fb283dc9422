/*
 * Formats the resource string with the given arguments and shows it for a long duration in a
 * Snackbar anchored to the activity's content root view.
 */
package ifac.td.taxi.view.notify.impl;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import ifac.td.taxi.view.notify.Notifier;

public class SnackbarNotifier implements Notifier {
    private Activity activity;

    public SnackbarNotifier(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show(int res, Object... args) {
        String entriesFailure = activity.getString(res, args);
        Snackbar.make(activity.findViewById(android.R.id.content), entriesFailure, Snackbar.LENGTH_LONG).show();
    }
}
