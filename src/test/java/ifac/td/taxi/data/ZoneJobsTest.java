package ifac.td.taxi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.config.ZonesConfig;
import com.td.taxi.Coordinates;
import com.td.taxi.Macrozona;
import com.td.taxi.MeterConfig;
import com.td.taxi.Zona;

import ifac.td.taxi.Networks;
import ifac.td.taxi.PhoneGps;
import ifac.td.taxi.R;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.standin.DispatchCentre;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.infozones.InfozonasActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Zone jobs of the engine with the centre stand-in on the XMPP server of .ci/run: one macro-zone
 * "Centro" (1) holding the zone "Puerto" (11), a square around 41.38 N 2.18 E.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest {

    private static DispatchCentre centre;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BravoService> service;
    private final Zona puerto = new Zona();
    private final Macrozona centro = new Macrozona();
    private final ZonesConfig zones = new ZonesConfig();
    /** The messages the engine sends the main screen. */
    private final List<Integer> toScreen = new ArrayList<>();

    @Before
    public void startEngine() throws Exception {
        if (centre == null) {
            centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
            centre.start();
        }
        TDActivity.setPrimaryText("taxi1");
        TDActivity.setSecondaryText("taxi1pw");
        TDActivity.setDomainXmpp("localhost");
        // The context the main screen leaves for the engine's link.
        TDActivity.appContext = app;
        Networks.connectWifi(); // a network with its type name, as a device has it
        // As a device reports it: mock locations not allowed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        puerto.setId(11);
        puerto.setName("Puerto");
        puerto.coords.add(new Coordinates(41.37, 2.17));
        puerto.coords.add(new Coordinates(41.37, 2.19));
        puerto.coords.add(new Coordinates(41.39, 2.19));
        puerto.coords.add(new Coordinates(41.39, 2.17));
        centro.setId(1);
        centro.setName("Centro");
        centro.zonas.add(puerto);
        zones.addZone(centro);
        LocationTracker.setZoneTable(zones);
        BravoService.currentState = 2;
        // A new engine gets a new tracker, registered with this test's location manager.
        BravoService.ackHandler = null;
        ReflectionHelpers.setStaticField(LocationTracker.class, "locationRegistered", false);
        Intent intent = new Intent(app, BravoService.class).putExtra("TELEFONO", "600000000").putExtra("PASSWORD", "1234")
                .putExtra("MSG", new Messenger(new Handler(Looper.getMainLooper(), message -> toScreen.add(message.what))));
        service = Robolectric.buildService(BravoService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 60 && !centre.online("taxi1"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100); // the login runs in real time
        }
        while (centre.nextFrame(0) != null) {
        }
    }

    private ActivityController<TDActivity> screenController;

    @After
    public void stopEngine() {
        if (screenController != null) screenController.pause().stop(); // its 500 ms poll ends with it
        // The tracker's state is static: leave no fix and no location behind.
        BravoService.ackHandler.clearZoneTracking(false);
        ReflectionHelpers.setStaticField(LocationTracker.class, "fixValid", false);
        ReflectionHelpers.setStaticField(LocationTracker.class, "satellites", 0);
        ReflectionHelpers.setStaticField(LocationTracker.class, "maxSatellites", 0);
        ReflectionHelpers.setStaticField(LocationTracker.class, "flagStop", false);
        ReflectionHelpers.setStaticField(MeterConfig.class, "minutesNoCoverage", 0);
        LocationTracker.setNoAckLocked(false);
        LocationTracker.setDataAlwaysOn(true);
        service.destroy();
        ReflectionHelpers.setStaticField(TDActivity.class, "bravoService", null);
        TDActivity.setScreenLocked(true);
        LocationTracker.setZoneTable(null);
        TDActivity.useInternalGps = false;
        BravoService.currentState = 1;
    }

    @AfterClass
    public static void stopCentre() {
        centre.stop();
        centre = null;
    }

    /**
     * Runs the engine's one-second timer until the centre receives a frame that matches; the app
     * writes the frame number over the first two characters of a frame's code.
     */
    private String frameAtCentre(String pattern) throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (byte[] frame; (frame = centre.nextFrame(100)) != null; ) {
                String text = new String(frame, 2, frame.length - 2, StandardCharsets.ISO_8859_1);
                if (text.matches(pattern)) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The phone's own GPS, not the meter's, reports a fix at 41.38 N 2.18 E. */
    private void fixInThePort() {
        TDActivity.useInternalGps = true;
        TDActivity.setExternalGps(false);
        PhoneGps.fix(41.38, 2.18);
    }

    /** Waits until the centre has acknowledged the location the engine sent (slot 8). */
    private void locationAcknowledged() throws Exception {
        for (int i = 0; i < 50 && BravoService.centralLink.isSlotActive(8); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * The main screen over this engine in service state 2, its grid drawn once the splash is over;
     * its start-up reads the zones and settings files (none here) and so empties the zone table:
     * the zone goes back in, and the settings allow the location button.
     */
    private TDActivity mainScreen() {
        TDActivity.currentState = 2;
        TDActivity.screenState = 0;
        TDActivity screen = (screenController = Robolectric.buildActivity(TDActivity.class).setup()).get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ReflectionHelpers.setStaticField(TDActivity.class, "bravoService", service.get());
        zones.addZone(centro);
        LocationTracker.setZoneTable(zones);
        TDActivity.printer.setDisableLocation(false);
        ReflectionHelpers.callInstanceMethod(screen, "updateScreen");
        return screen;
    }

    /** Taps the button the grid shows at the cell (the main grid scrolls past its first rows). */
    private static void tap(TDActivity screen, int grid, int cell) {
        GridView buttons = screen.findViewById(grid);
        buttons.getAdapter().getView(cell, null, buttons).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A GPS fix inside the zone, in service state 2, makes the engine locate the taxi there at the
     * centre (M91); confirming the stand then checks it in at that zone's stand (M90).
     */
    @Test
    public void fixInsideAZoneLocatesTheTaxiAndTheStandChecksItIn() throws Exception {
        fixInThePort();

        // M91: macro-zone 1 ('0') and zone 11 (':'), then the position.
        assertNotNull(frameAtCentre("10:.*"));
        // The driver confirms the stand once the centre has acknowledged the location.
        locationAcknowledged();
        BravoService.confirmParada(true);
        assertNotNull(frameAtCentre("00:.*"));
    }

    /**
     * At a stand the taxi is in, the grid's stand button (F18) checks it in there at the centre
     * (M90); pressed again and confirmed (screen 15), it checks the taxi out, back to its zone (M91).
     */
    @Test
    public void standButtonChecksTheTaxiInAtTheStandAndOut() throws Exception {
        puerto.setFlagA(true);
        puerto.stopCoords.add(new Coordinates(41.375, 2.175));
        puerto.stopCoords.add(new Coordinates(41.375, 2.185));
        puerto.stopCoords.add(new Coordinates(41.385, 2.185));
        puerto.stopCoords.add(new Coordinates(41.385, 2.175));
        TDActivity screen = mainScreen();
        fixInThePort();
        assertNotNull(frameAtCentre("10:.*"));
        locationAcknowledged();
        // The centre allows stands and zones (M14 flags); the next fix finds the taxi at the stand.
        centre.send("taxi1", "M14", "\u0003");
        for (int i = 0; i < 30 && !LocationTracker.isStopPending(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        tap(screen, R.id.gridview, 3);
        assertNotNull(frameAtCentre("00:.*"));
        tap(screen, R.id.gridview, 3);
        tap(screen, R.id.gridviewokcancel, 0);
        assertNotNull(frameAtCentre("10:.*"));
    }

    /** Without internet for the minutes the configuration gives, the engine locks location off and tells the screen (M50). */
    @Test
    public void noInternetForTheSetMinutesLocksLocationOff() {
        ReflectionHelpers.setStaticField(MeterConfig.class, "minutesNoCoverage", 3);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        assertFalse(TDActivity.isLogAllowed());
        assertTrue(toScreen.contains(50));
    }

    /**
     * Location off from the grid, once confirmed (screen 3): the taxi leaves its zone, a new fix no
     * longer locates it and the engine may not locate it occupied; the button again, once the
     * centre's text came, turns it back on and the next fix locates the taxi (M91).
     */
    @Test
    public void locationButtonTurnsLocationOffAndOn() throws Exception {
        TDActivity screen = mainScreen();
        fixInThePort();
        assertNotNull(frameAtCentre("10:.*"));
        locationAcknowledged();
        tap(screen, R.id.gridview, 7);
        tap(screen, R.id.gridviewokcancel, 0);
        assertFalse(TDActivity.isLogAllowed());
        fixInThePort();
        assertNull(frameAtCentre("10:.*"));
        assertFalse(LocationTracker.isInZone());
        BravoService.currentState = 4;
        assertFalse(BravoService.canLocate2());
        BravoService.currentState = 2;
        centre.send("taxi1", "M92", "Zona Puerto");
        for (int i = 0; i < 50 && !LocationTracker.messageReceived; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        tap(screen, R.id.gridview, 7);
        assertTrue(TDActivity.isLogAllowed());
        fixInThePort();
        assertNotNull(frameAtCentre("10:.*"));
    }

    /**
     * Two dispatches in a row that the centre assigns (assign mode 1) and the driver leaves
     * unanswered make the engine tell the main screen (M17), which switches location off.
     */
    @Test
    public void twoUnansweredAssignedDispatchesSwitchLocationOff() throws Exception {
        TDActivity screen = mainScreen();
        ReflectionHelpers.setStaticField(BravoService.class, "activityMessenger",
                new Messenger((Handler) ReflectionHelpers.getField(screen, "handler")));
        BravoService.setLocationAllowed(true);
        String[] fields = new String[32];
        Arrays.fill(fields, "");
        fields[31] = "1";
        Thread.sleep(500); // the session answers pings just before it takes messages
        for (String number : new String[] {"4711", "4712"}) {
            fields[1] = number;
            centre.dispatch("taxi1", fields);
            for (int i = 0; i < 250 && !BravoService.pendingDispatch.getId().equals(number); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals(number, BravoService.pendingDispatch.getId());
            // The last seconds of the answer time.
            ReflectionHelpers.setStaticField(BravoService.class, "nextDispatchTime", 2);
            assertNotNull(frameAtCentre("2" + number + "12FF.*"));
        }
        assertFalse(TDActivity.isLogAllowed());
    }

    /** The zones screen asks the centre for the cars of the chosen zone (95) and lists the ones the centre answers (M95). */
    @Test
    public void zonesScreenListsTheCarsTheCentreSends() throws Exception {
        InfozonasActivity.resetVista();
        ActivityController<InfozonasActivity> controller = Robolectric.buildActivity(InfozonasActivity.class).setup();
        InfozonasActivity screen = controller.get();
        screen.onItemClick(null, null, 0, 0);
        screen.onItemClick(null, null, 0, 0);
        ShadowLooper.idleMainLooper();
        GridView buttons = screen.findViewById(R.id.gridviewzonas);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (screen.getString(R.string.strVehiculos).contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        // M94 with the state letter and the position, then request 95 for macro-zone 1 ('0') and zone 11 (':').
        assertNotNull(frameAtCentre("4.{15}95.0:1"));
        // Flags (stops and zones), macro-zone and zone counted from 0, two cars at the stop, one in
        // the zone, none hired, then the stop cars' waiting times.
        centre.send("taxi1", "M95", "\u0003\u0000\n\u0002T00001T00002\u0001T00003\u000000:0500:12");
        ListView cars = null;
        for (int i = 0; i < 30 && (cars == null || cars.getAdapter() == null || cars.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            cars = screen.findViewById(R.id.listZOCoches);
        }
        TextView first = cars.getAdapter().getView(0, null, cars).findViewById(R.id.textCochesParada);
        assertEquals("T00001-00:05", first.getText().toString());
        assertEquals(2, cars.getAdapter().getCount());
        controller.pause().stop().destroy();
    }
}
