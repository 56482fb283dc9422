/*
 * Sends control codes to the event bus and runs an activation timer for a view. startActivation
 * posts a code and asks the view to recolor. It then schedules a timeout task on a main-looper
 * handler, and that task resets the view after 8000 ms unless cancelTimeout runs first.
 */
package ifac.td.taxi.view.skyglass.control;

import android.os.Handler;
import android.os.Looper;

import ifac.td.taxi.statistic.codes.Codes;
import ifac.td.taxi.view.skyglass.view.SkyGlassView;

import org.greenrobot.eventbus.EventBus;

public class SkyGlassController {
    private static final long TIMEOUT_MS = 8000;
    private final SkyGlassView view;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SkyGlassController(SkyGlassView view) {
        this.view = view;
    }

    public void sendStop(){
        EventBus.getDefault().post(new Codes(67));
    }

    public void sendVolumeLevel(int newValues) {
        EventBus.getDefault().post(new Codes(86,newValues));
    }

    public void startActivation() {
        EventBus.getDefault().post(new Codes(85));
        view.updateUltravioletaColor();
        // Clears any earlier pending timeout, so repeated activations restart the 8000 ms delay
        // instead of stacking several resets.
        cancelTimeout();
        handler.postDelayed(ControllerTimeoutTask.create(this), TIMEOUT_MS);
    }

    public void sendDisplayLevel(int newValues) {
        EventBus.getDefault().post(new Codes(68,newValues));
    }

    void onTimeout() {
        view.resetActivation();
    }

    public void cancelTimeout() {
        // The null token removes every pending post on this handler, and this class posts only
        // timeout tasks to it.
        handler.removeCallbacksAndMessages(null);
    }
}
