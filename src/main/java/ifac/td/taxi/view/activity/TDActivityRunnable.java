/*
 * Wraps TDActivity.timerTick as a Runnable bound to one activity, so it can be handed to anything
 * that runs Runnables.
 */
package ifac.td.taxi.view.activity;

final class TDActivityRunnable implements Runnable {
    private final TDActivity activity;

    private TDActivityRunnable(TDActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(TDActivity activity) {
        return new TDActivityRunnable(activity);
    }

    @Override
    public void run() {
        activity.timerTick();
    }
}
