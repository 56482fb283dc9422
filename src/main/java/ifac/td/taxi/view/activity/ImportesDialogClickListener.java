/*
 * Turns a dialog button press into a call to ImportesActivity.openTtsInstall, passing both the
 * dialog and the pressed button's which value; create binds each listener to one activity.
 */
package ifac.td.taxi.view.activity;

import android.content.DialogInterface;

final class ImportesDialogClickListener implements DialogInterface.OnClickListener {
    private final ImportesActivity activity;

    private ImportesDialogClickListener(ImportesActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(ImportesActivity activity) {
        return new ImportesDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openTtsInstall(dialog, which);
    }
}
