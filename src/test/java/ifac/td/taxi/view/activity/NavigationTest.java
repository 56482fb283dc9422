/*
 * Checks that the navigation screen sends a parsed dispatch to the navigator app by coordinates.
 * Each test fills the shared static BravoService.currentDispatch from 47 newline-joined fields and
 * then builds a TDActivity. openDestinations either starts the destination list under request 5,
 * or goes straight to navigation. The list's result is fed back to the screen, which then starts
 * an ACTION_VIEW intent with a google.navigation URI. The controller field lets @After stop the
 * screen and clear the dispatch, so no state leaks into the next test.
 */
package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.td.taxi.AttributeConfig;

import ifac.td.taxi.service.BravoService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Set inside each test when the screen is built, so that forgetDispatch can pause and stop
     * that same activity.
     */
    private org.robolectric.android.controller.ActivityController<TDActivity> controller;

    @After
    public void forgetDispatch() {
        controller.pause().stop(); // its 500 ms poll ends with it
        // The dispatch is static, so clearing it keeps a later test from starting with this one's
        // data.
        BravoService.currentDispatch = null;
    }

    /**
     * Navigation from a dispatch with destinations lists the pickup and the destinations (request
     * 5); the destination chosen there goes to the navigator app by its coordinates.
     */
    @Test
    public void chosenDestinationIsHandedToTheNavigatorByItsCoordinates() {
        String[] fields = new String[47];
        // Without this fill, the unset slots would join as "null" rather than as empty lines.
        Arrays.fill(fields, "");
        fields[4] = "Calle Mayor";
        fields[5] = "3";
        fields[32] = "Plaza Nueva 1";
        fields[46] = "4123.4567N00210.1234E";
        BravoService.currentDispatch = new AttributeConfig();
        BravoService.currentDispatch.parse(String.join("\n", fields));
        // Keeping the controller lets the @After method stop the activity even though the test
        // only uses the activity itself.
        TDActivity screen = (controller = Robolectric.buildActivity(TDActivity.class).setup()).get();

        screen.openDestinations();
        ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(5, list.requestCode);
        DestinosActivity destinations = Robolectric.buildActivity(DestinosActivity.class, list.intent).setup().get();
        // Position 1 is the first destination, because the pickup takes position 0.
        destinations.onItemClick(null, null, 1, 1);
        // Robolectric does not return results between activities, so the list's result intent is
        // handed to the screen under the original request.
        shadowOf(screen).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(destinations).getResultIntent());

        Intent navigation = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The degree-minute field "4123.4567N00210.1234E" becomes 41°23.4567'N and 2°10.1234'E.
        // The leading zeros of the longitude degrees "002" are dropped.
        assertEquals("google.navigation:q=41\u00b023.4567'N,2\u00b010.1234'E", navigation.getData().toString());
    }

    /**
     * The pickup, listed first, is navigated to by the pickup's coordinates; a dispatch without
     * destinations goes straight to the navigator with them.
     */
    @Test
    public void pickupIsHandedToTheNavigatorByItsOwnCoordinates() {
        String[] fields = new String[47];
        Arrays.fill(fields, "");
        fields[4] = "Avenida Diagonal";
        fields[10] = "3921.0500N00028.2200W";
        fields[32] = "Puerto 2";
        fields[45] = "3927.1000N00019.9000W";
        BravoService.currentDispatch = new AttributeConfig();
        BravoService.currentDispatch.parse(String.join("\n", fields));
        TDActivity screen = (controller = Robolectric.buildActivity(TDActivity.class).setup()).get();
        // From field 10, "3921.0500N00028.2200W" becomes 39°21.0500'N and 0°28.2200'W. The degrees
        // "000" shrink to 0.
        String pickup = "google.navigation:q=39\u00b021.0500'N,0\u00b028.2200'W";

        screen.openDestinations();
        ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
        DestinosActivity destinations = Robolectric.buildActivity(DestinosActivity.class, list.intent).setup().get();
        destinations.onItemClick(null, null, 0, 0);
        shadowOf(screen).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(destinations).getResultIntent());
        assertEquals(pickup, shadowOf(screen).getNextStartedActivity().getData().toString());

        // Clearing field 32 and re-parsing on the same screen leaves the dispatch with no
        // destinations.
        fields[32] = "";
        BravoService.currentDispatch.parse(String.join("\n", fields));
        screen.openDestinations();
        // No list result is fed back here, so this intent comes from openDestinations alone.
        assertEquals(pickup, shadowOf(screen).getNextStartedActivity().getData().toString());
    }
}
