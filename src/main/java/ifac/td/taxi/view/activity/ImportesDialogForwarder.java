/*
 * Sends dialog button presses to the static ImportesActivity.onDialogClick; it holds no state, so
 * getInstance hands the same single instance to every caller.
 */
package ifac.td.taxi.view.activity;

import android.content.DialogInterface;

final class ImportesDialogForwarder implements DialogInterface.OnClickListener {
    private static final ImportesDialogForwarder INSTANCE = new ImportesDialogForwarder();

    private ImportesDialogForwarder() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImportesActivity.onDialogClick(dialog, which);
    }
}
