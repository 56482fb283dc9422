/*
 * Writes LIGHT_ON as true with putBoolean, whose value comes before the key, and reads it back
 * with readBooleanOrDefault, whose false default makes the check fail if the write is lost.
 */
package ifac.td.taxi.prefs;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    @Test
    public void lightStoredFromTheServiceIsReadByTheSkyGlassScreen() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(context, true, "LIGHT_ON");
        assertTrue(PrefsHelper.readBooleanOrDefault(context, "LIGHT_ON", false));
    }
}
