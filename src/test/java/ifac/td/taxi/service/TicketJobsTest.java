package ifac.td.taxi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Base64;
import android.view.Display;
import android.widget.GridView;
import android.widget.ListView;

import com.cybevel.config.ParameterMap;

import ifac.td.taxi.Networks;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.standin.Taximeter;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.activity.TicketsListActivity;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

/** Ticket jobs through BravoService, TicketManager and the taximeter stand-in's printer. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

    /**
     * Answers the app over the shadow socket's streams once serve is called in finishCashTrip, and
     * records what it is asked to print.
     */
    private final Taximeter meter = new Taximeter();
    /**
     * Set by finishCashTrip; endShift calls get on it, so every test must reach that call.
     */
    private ServiceController<BravoService> controller;

    /**
     * Only the reprint test opens the main screen, hence the null check in endShift.
     */
    private org.robolectric.android.controller.ActivityController<TDActivity> screenController;

    @After
    public void endShift() throws Exception {
        if (screenController != null) screenController.pause().stop(); // its 500 ms poll ends with it
        BluetoothLink link = controller.get().eventSink;
        BluetoothSocket socket = ReflectionHelpers.getField(link, "btSocket"); // stopBluetooth closes and drops it
        link.stopBluetooth();
        // Ends the stream that the app reads from, so a read blocked on the socket's input can
        // return instead of waiting for the meter.
        shadowOf(socket).getInputStreamFeeder().close();
        controller.destroy();
        // These fields are static and outlive the test; the fiscal flag set in the signing test
        // would otherwise carry into the next one.
        BravoService.currentState = 1;
        TDActivity.printer.setFiscalService(false);
        BravoService.centralLink = null;
        BravoService.ackHandler = null;
        BravoService.connector = null;
    }

    /** Job 37: a finished cash trip of 12,50 + 2,00, then F22 (print the receipt): the meter prints its total. */
    @Test
    public void finishedTripPrintsItsTicketOnTheMeter() throws Exception {
        BravoService service = finishCashTrip();
        service.setParameters2(22, 0, "", 0);
        // the link prints on its own thread
        for (int i = 0; i < 100 && meter.getPrinted().isEmpty(); i++) {
            sleep(50);
        }
        assertTrue(meter.getPrinted().startsWith("TOTAL"));
        // The total is 1250 + 200 = 1450, which the layout's amount field prints as "14.50".
        assertTrue(meter.getPrinted().contains("14.50"));
    }

    /**
     * Job 39: on a fiscal-service taxi a finished trip awaits signing; the receipt without a NIF
     * (screen 35) is signed with the RSA key of the configuration's portugal.src.
     */
    @Test
    public void finishedTripReceiptIsSignedWithTheConfiguredKey() throws Exception {
        // Set before the trip finishes, so the finished trip is left awaiting signing.
        TDActivity.printer.setFiscalService(true);
        finishCashTrip();
        // A fresh 1024-bit RSA private key is encrypted with AES under FiscalState's AES_KEY and
        // stored Base64-encoded, without line breaks, as portugal.src.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Cipher aes = Cipher.getInstance("AES");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ReflectionHelpers.getStaticField(FiscalState.class, "AES_KEY"), "AES"));
        TicketManager.config.put("portugal.src", Base64.encodeToString(
                aes.doFinal(generator.generateKeyPair().getPrivate().getEncoded()), Base64.NO_WRAP));
        // Cleared first, so the length checked below can only come from this signing.
        FiscalState.setHashFull("");
        assertTrue(BravoService.setPortugalData("", 1, true));
        assertEquals(FiscalState.HASH_LENGTH, FiscalState.getHashFull().length());
    }

    /**
     * Job 38: the driver picks a past ticket in the ticket list (request 22) and confirms the
     * receipt screen (14): the engine prints it on the meter (F45).
     */
    @Test
    public void ticketListReprintsAPastTicketOnTheMeter() throws Exception {
        BravoService service = finishCashTrip();
        Trip trip = new Trip();
        // The ticket buffer holds both "9,90" and "REPRINT"; the wait below looks for the second
        // and the assertion checks the first.
        trip.id = 9;
        trip.driverName = BravoService.getDriverNumber();
        trip.driverId = ReflectionHelpers.getStaticField(TDActivity.class, "driverCode");
        trip.ticketBuffer = "12:00 9,90||$$REPRINT 9,90";
        trip.b();
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService for BravoService hand back this running service's binder instead of
        // starting another one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BravoService.class), service.onBind(new Intent()));
        TDActivity screen = (screenController = Robolectric.buildActivity(TDActivity.class).setup()).get();
        screen.startBravoService2();
        // Runs the posted work, including the delivery of the service connection, before the list
        // is requested.
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.callInstanceMethod(screen, "startTicketsListActivity");
        // startTicketsListActivity is private, so the intent it started for a result is taken from
        // the shadow.
        ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(TicketsListActivity.class, shown.intent).setup().get();
        ListView tickets = list.findViewById(R.id.listViewMsgList);
        tickets.performItemClick(null, 0, 0);
        // Hands the list's result code and intent back to the main screen, as Android would once
        // the list closes.
        shadowOf(screen).receiveResult(shown.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        GridView buttons = screen.findViewById(R.id.gridviewokcancel);
        // Button 0 of the ok/cancel grid confirms the receipt screen.
        buttons.getAdapter().getView(0, null, buttons).performClick();
        for (int i = 0; i < 100 && !meter.getPrinted().contains("REPRINT"); i++) {
            sleep(50);
        }
        assertTrue(meter.getPrinted().contains("9,90"));
    }

    /** Starts the shift with the meter, which runs a trip of 12,50 + 2,00 that the driver is paid cash. */
    private BravoService finishCashTrip() throws Exception {
        // the downloaded ticket layout: one ticket of a text and the total (table 6, field 4) as an amount
        TicketManager.config = new ParameterMap();
        TicketManager.config.put("txtgen.src", "\"TOTAL\"\n");
        TicketManager.config.put("tickets.src", "1\n0 2 0\n2 0 0 6 0\n6 4 1 10 0\n");
        TicketManager.config.put("opcts.src", "0\n");
        // A static field, cleared before the service is built so it starts without one left by an
        // earlier test.
        BravoService.dataStore = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        Networks.connectWifi(); // a network with its type name, as a device has it
        // The link looks for this address and the name "TX40"; MeterJobsTest expects the meter's
        // version to start with that name.
        TDActivity.btMac = "00:11:22:33:44:55";
        TDActivity.btName = "TX40";
        controller = Robolectric.buildService(BravoService.class, new Intent(RuntimeEnvironment.getApplication(), BravoService.class)
                .putExtra("TELEFONO", "600000000").putExtra("PASSWORD", "1234")
                .putExtra("MSG", new Messenger(new Handler(Looper.getMainLooper())))).create().startCommand(0, 1);
        BravoService service = controller.get();
        // F1 6 in "MANUAL" mode starts the shift without the central.
        service.setParameters2(1, 6, "MANUAL", 0);
        tickUntil(() -> socket(service) != null && BluetoothLink.btState == 2);
        ShadowBluetoothSocket socket = shadowOf(socket(service));
        meter.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        meter.occupy();
        tickUntil(() -> BravoService.currentState == 7);
        meter.charge(1250, 200);
        meter.free();
        // Freeing the meter ends the trip; state 8 with meterAmount 1250 means the fare has
        // reached the service.
        tickUntil(() -> BravoService.meterAmount == 1250 && BravoService.currentState == 8);
        service.setParameters2(1, 6, "CONTADO", 0);
        return service;
    }

    private static BluetoothSocket socket(BravoService service) {
        // btSocket is private, so it is read by reflection; it stays null until the service has a
        // link.
        return service.eventSink == null ? null : ReflectionHelpers.getField(service.eventSink, "btSocket");
    }

    /** Runs the service's one-second ticks, leaving the link's threads time to answer, until done. */
    private static void tickUntil(BooleanSupplier done) {
        // Up to 100 rounds: each advances the main looper's clock by 1 s for the service's tick,
        // sleeps 30 ms of real time for the link's threads, then runs what they posted.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of silently cutting the wait short.
            throw new AssertionError(e);
        }
    }
}
