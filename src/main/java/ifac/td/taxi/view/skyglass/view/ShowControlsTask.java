/*
 * Delayed task that calls the activity's loadPreferences, which fills in the seek bars and reveals
 * them after they start hidden.
 */
package ifac.td.taxi.view.skyglass.view;

final class ShowControlsTask implements Runnable {
    private final SkyGlassConfActivity activity;

    private ShowControlsTask(SkyGlassConfActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SkyGlassConfActivity activity) {
        return new ShowControlsTask(activity);
    }

    @Override
    public void run() {
        activity.loadPreferences();
    }
}
