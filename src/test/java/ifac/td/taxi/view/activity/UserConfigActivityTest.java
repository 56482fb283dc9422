/*
 * Opens the user settings screen with an intent carrying every setting, changes two controls,
 * presses OK and checks the result intent: the changed values come back as ints, and the untouched
 * ones come back as they were sent.
 */
package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import ifac.td.taxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserConfigActivityTest {

    @Test
    public void okReturnsTheChangedSettingsAndKeepsTheOthers() {
        // part of the intent TDActivity.showUserConfig builds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserConfigActivity.class)
                .putExtra("TTS", 0).putExtra("TTS_MSG", 1).putExtra("PINPAD_TYPE", 1)
                .putExtra("SERIAL_NUMBER", "12345678").putExtra("PHONE_CALL", "600111222")
                .putExtra("PHONE_CALL_TIMER", 30).putExtra("MINUTES_BEFORE_WARNING", 15)
                .putExtra("SHOW_NAVIGATOR", 1).putExtra("NAVIGATOR_TYPE", 0).putExtra("TURN_OFF_SCREEN", 1)
                .putExtra("RINGTONE_TITLE", "Tono").putExtra("NOTIFICATION_TITLE", "Aviso");
        // setup() drives the activity through create, start and resume, so the controls already
        // hold the values read from the intent before the test changes them.
        UserConfigActivity activity = Robolectric.buildActivity(UserConfigActivity.class, intent).setup().get();

        ((CheckBox) activity.findViewById(R.id.usercfg_tts)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.usercfg_navigator)).setSelection(2);
        // TTS was sent as 0, so checking the box must make it 1 in the result. NAVIGATOR_TYPE was
        // sent as 0 and the spinner moves to position 2, which the result reports as 2, so the
        // spinner position is what gets returned.
        activity.findViewById(R.id.usercfg_ok).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records what setResult received, so the code and the intent can be read
        // after the click without a calling activity.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // A default of -1 makes a missing extra fail instead of matching a stored 0.
        assertEquals(1, result.getIntExtra("TTS", -1));
        assertEquals(2, result.getIntExtra("NAVIGATOR_TYPE", -1));
        // The remaining checks cover values the test left alone, so OK must carry them over from
        // the starting intent.
        assertEquals(1, result.getIntExtra("TTS_MSG", -1));
        assertEquals(1, result.getIntExtra("PINPAD_TYPE", -1));
        assertEquals(1, result.getIntExtra("TURN_OFF_SCREEN", -1));
        assertEquals(15, result.getIntExtra("MINUTES_BEFORE_WARNING", -1));
        assertEquals("600111222", result.getStringExtra("PHONE_CALL"));
        assertEquals("12345678", result.getStringExtra("SERIAL_NUMBER"));
        assertEquals("Tono", result.getStringExtra("RINGTONE_TITLE"));
    }
}
