/*
 * Answers two display questions from a Context: whether the current configuration is landscape,
 * and whether any screen is on. On API 20 and up it reads DisplayManager display states; below
 * that it asks PowerManager.
 */
package ifac.td.taxi.display;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

public class DisplayUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;

        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();

            // Any display whose state is not STATE_OFF counts as on, so a dozing or dimmed display
            // still reports true; with no displays the result stays false.
            for (Display display : displays) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }

        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (Build.VERSION.SDK_INT >= 20) {
                screenOn = pm.isInteractive();
            } else {
                //noinspection deprecation
                screenOn = pm.isScreenOn();
            }
        }

        return screenOn;
    }
}
