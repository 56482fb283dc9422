/*
 * Formats the resource string with its arguments through the stored Context and shows it as a long
 * Toast; this is the toast counterpart of SnackbarNotifier.
 */
package ifac.td.taxi.view.notify.impl;

import android.content.Context;
import android.widget.Toast;

import ifac.td.taxi.view.notify.Notifier;

public class ToastNotifier implements Notifier {
    private Context context;

    public ToastNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void show(int res, Object... args) {
        String entriesFailure = context.getString(res, args);
        Toast.makeText(context, entriesFailure, Toast.LENGTH_LONG).show();
    }

}
