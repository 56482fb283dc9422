package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.td.taxi.AttributeConfig;

import ifac.td.taxi.Networks;
import ifac.td.taxi.R;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.standin.DispatchCentre;
import ifac.td.taxi.trip.Trip;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Ticket and payment screens of the main screen, with the other programs answering as they would. */
@RunWith(RobolectricTestRunner.class)
public class TicketScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TDActivity screen;
    private org.robolectric.android.controller.ActivityController<TDActivity> controller;

    /** The main screen, started; the test's end stops it, and its 500 ms poll with it. */
    private TDActivity open() {
        controller = Robolectric.buildActivity(TDActivity.class).setup();
        return controller.get();
    }

    @After
    public void stopEngine() {
        if (screen != null) {
            screen.stopBravoService2();
            controller.pause().stop();
        }
        // the next test starts the engine as a new process would
        TDActivity.currentState = 1;
        TDActivity.screenState = 0;
        BravoService.currentState = 1;
        BravoService.centralLink = null;
        BravoService.ackHandler = null;
        BravoService.connector = null;
        BravoService.amountCount = 0;
        BravoService.pendingCount = 0;
        BravoService.currentDispatch = null;
        TDActivity.setIngenicoPrinter(false);
        TDActivity.printer.setFiscalService(false);
        BravoService.setPendingPortugalService(false);
        FiscalState.setNif("", 0);
        ReflectionHelpers.setStaticField(TDActivity.class, "ingenicoTicket", "");
        BravoService.pendingDestination = "";
    }

    private void installIngenico() {
        PackageInfo ingenico = new PackageInfo();
        ingenico.packageName = "com.ingenico.pos";
        shadowOf(app.getPackageManager()).installPackage(ingenico);
    }

    /** The main screen bound to a created engine, whose messages reach the screen. */
    private BravoService startScreenWithService() {
        screen = open();
        ServiceController<BravoService> service = Robolectric.buildService(BravoService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BravoService.class), service.get().onBind(new Intent()));
        screen.startBravoService2();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service.get();
    }

    /** Job 28: the dispatch details screen (8) stays itself when the engine asks the screen for a redraw (message 14). */
    @Test
    public void dispatchDetailsStayOnTheEnginesRedraw() {
        String[] fields = new String[47];
        Arrays.fill(fields, "");
        fields[1] = "D-3321";
        fields[4] = "Carrer de Balmes";
        fields[5] = "140";
        BravoService.currentDispatch = new AttributeConfig();
        BravoService.currentDispatch.parse(String.join("\n", fields));
        BravoService service = startScreenWithService();
        ReflectionHelpers.callInstanceMethod(screen, "showDispatch");
        service.refreshTDActivity();
        ShadowLooper.idleMainLooper();
        assertEquals(8, TDActivity.screenState);
        assertTrue(screen.findViewById(R.id.datosdespacho).isShown());
    }

    /** Job 38: in the ticket list the driver selects every ticket and deletes them: their trips are gone. */
    @Test
    public void ticketListDeletesTheSelectedTrips() {
        String driverCode = ReflectionHelpers.getStaticField(TDActivity.class, "driverCode");
        for (int id = 7; id <= 8; id++) {
            Trip trip = new Trip();
            trip.id = id;
            trip.driverName = BravoService.getDriverNumber();
            trip.driverId = driverCode;
            trip.ticketBuffer = "12:00 14,50||$$TOTAL 14,50";
            trip.b();
        }
        screen = open();
        ReflectionHelpers.callInstanceMethod(screen, "startTicketsListActivity");
        ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(22, shown.requestCode);
        Activity list = Robolectric.buildActivity(TicketsListActivity.class, shown.intent).setup().get();
        GridView buttons = list.findViewById(R.id.gridviewmsgs);
        buttons.getAdapter().getView(1, null, buttons).performClick();
        buttons = list.findViewById(R.id.gridviewmsgs);
        buttons.getAdapter().getView(2, null, buttons).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(shown.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(0, ServiceRepository.countByNameAndCode(BravoService.getDriverNumber(), driverCode));
    }

    /** Job 22: a card fare goes to the Ingenico app; its approval ends the trip as a card payment. */
    @Test
    public void ingenicoSaleEndsTheTripAsCard() {
        installIngenico();
        screen = open();
        BravoService service = Robolectric.buildService(BravoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BravoService.class), service.onBind(new Intent()));
        screen.startBravoService2();
        ShadowLooper.idleMainLooper();
        ReflectionHelpers.setStaticField(TDActivity.class, "ingenicoPresent", true);
        // a shift is open and the driver has taken the meter's fare to payment
        service.setParameters2(1, 6, "MANUAL", 0);
        ShadowLooper.idleMainLooper();
        TDActivity.currentState = 8;
        BravoService.currentState = 8;
        ReflectionHelpers.callInstanceMethod(screen, "startPaymentByCard", ReflectionHelpers.ClassParameter.from(int.class, 1450));
        ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(13, shown.requestCode);
        assertEquals("com.ingenico.pos.PayActivity", shown.intent.getComponent().getClassName());
        assertEquals("14" + TDActivity.getDecimalSeparator() + "50", shown.intent.getStringExtra("com.ingenico.pos.amount"));
        // the Ingenico app approves the sale (result 0) and tells what it did
        shadowOf(screen).receiveResult(shown.intent, Activity.RESULT_OK, new Intent().putExtra("result", 0)
                .putExtra("com.ingenico.pos.amount", "14.50").putExtra("com.ingenico.pos.authoritation_number", "A12345")
                .putExtra("com.ingenico.pos.cvm", "1"));
        ShadowLooper.idleMainLooper();
        assertEquals("CC", ServiceRepository.findFirst().paymentMethod);
    }

    /**
     * Job 25: on the subscriber screen the driver enters subscriber 42, user 7 and the PIN and
     * confirms: the authorisation request (F26, frame M21) reaches the centre with both codes.
     */
    @Test
    public void subscriberPaymentAsksTheCentreForAuthorisation() throws Exception {
        DispatchCentre centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
        centre.start();
        try {
            TDActivity.setPrimaryText("taxi1");
            TDActivity.setSecondaryText("taxi1pw");
            TDActivity.setDomainXmpp("localhost");
            Networks.connectWifi(); // a network with its type name, as a device has it
            screen = open();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the splash, with the kept messages restored
            ServiceController<BravoService> service = Robolectric.buildService(BravoService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BravoService.class),
                    service.get().onBind(new Intent()));
            screen.startBravoService2();
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
            for (int i = 0; i < 60 && !centre.online("taxi1"); i++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(100); // the login runs in real time
            }
            Thread.sleep(500); // the session answers pings just before it takes messages
            while (centre.nextFrame(0) != null) {
            }
            ReflectionHelpers.callInstanceMethod(screen, "loadLayoutAbonadoCalle2");
            ((EditText) screen.findViewById(R.id.editAbonado)).setText("42");
            ((EditText) screen.findViewById(R.id.editUsuario)).setText("7");
            ((EditText) screen.findViewById(R.id.editPin)).setText("1234");
            GridView buttons = screen.findViewById(R.id.gridviewabonadocalle);
            buttons.getAdapter().getView(0, null, buttons).performClick();
            String frame = "";
            for (int i = 0; i < 30 && !(frame.startsWith("1") && frame.length() >= 20); i++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                byte[] got = centre.nextFrame(100);
                frame = got == null ? "" : new String(got, 2, got.length - 2, StandardCharsets.ISO_8859_1);
            }
            // "M21" loses "M2" to the frame number: service number (4), amount (6), offer flag, subscriber (4), user (4)
            assertEquals("00420007", frame.substring(12, 20));
        } finally {
            centre.stop();
        }
    }

    /** Job 22: the driver voids a card sale on the Ingenico app; its approval shows as authorised with the void's receipt. */
    @Test
    public void ingenicoVoidShowsTheAuthorisedVoid() {
        installIngenico();
        screen = open();
        ReflectionHelpers.callInstanceMethod(screen, "invokeIngenicoStorno");
        ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(20, shown.requestCode);
        assertTrue(shown.intent.getBooleanExtra("void", false));
        shadowOf(screen).receiveResult(shown.intent, Activity.RESULT_OK, new Intent().putExtra("result", 0)
                .putExtra("com.ingenico.pos.amount", "14.50").putExtra("com.ingenico.pos.authoritation_number", "A12345")
                .putExtra("com.ingenico.pos.cvm", "1"));
        assertEquals(screen.getString(R.string.operacionAutorizada), ReflectionHelpers.getField(screen, "detailMessage"));
        assertTrue(ReflectionHelpers.<String>getStaticField(TDActivity.class, "ingenicoTicket").contains("A12345"));
    }

    /** Job 22/25: the Ingenico app reads a subscriber's private card: the subscriber screen opens with its codes. */
    @Test
    public void ingenicoPrivateCardFillsTheSubscriberScreen() {
        installIngenico();
        screen = open();
        ReflectionHelpers.callInstanceMethod(screen, "invokeIngenicoPrivativa");
        ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(19, shown.requestCode);
        // track 2: "9", three digits, subscriber 0042, user 0007
        shadowOf(screen).receiveResult(shown.intent, Activity.RESULT_OK, new Intent().putExtra("result", 0)
                .putExtra("com.ingenico.pos.readMagtracksResult2", "9123004200071234"));
        assertEquals("42", ((EditText) screen.findViewById(R.id.editAbonado)).getText().toString());
        assertEquals("7", ((EditText) screen.findViewById(R.id.editUsuario)).getText().toString());
    }

    /** Job 37: with the Ingenico printer, the engine's receipt (F22) goes to the Ingenico app to print (request 900). */
    @Test
    public void receiptPrintsOnTheIngenicoPrinter() {
        TDActivity.setIngenicoPrinter(true);
        BravoService service = startScreenWithService();
        BravoService.pendingDestination = "TOTAL\r14,50";
        service.setParameters2(22, 0, "", 0);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(900, shown.requestCode);
        assertTrue(shown.intent.getStringExtra("com.ingenico.pos.stampa").contains("TOTAL<r>14,50"));
    }

    /** Job 25: a subscriber-type client's dispatched trip: confirming the totals screen (request 26) ends it as a subscriber trip. */
    @Test
    public void totalsScreenEndsTheTripAsSubscriber() {
        BravoService service = startScreenWithService();
        service.setParameters2(1, 6, "MANUAL", 0);
        ShadowLooper.idleMainLooper();
        BravoService.currentDispatch = new AttributeConfig();
        TDActivity.currentState = 10;
        BravoService.currentState = 10;
        ReflectionHelpers.callInstanceMethod(screen, "openTotalsActivity");
        ShadowActivity.IntentForResult shown = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(26, shown.requestCode);
        Activity totals = Robolectric.buildActivity(TCCActivity.class, shown.intent).setup().get();
        GridView buttons = totals.findViewById(R.id.tcc_grid_view);
        buttons.getAdapter().getView(0, null, buttons).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("SUBSCRIBER", ServiceRepository.findFirst().paymentMethod);
    }

    /** Job 39: on the NIF screen (34) the driver enters a valid NIF and confirms: the fiscal receipt takes it. */
    @Test
    public void nifEntryGoesOnTheFiscalReceipt() {
        TDActivity.printer.setFiscalService(true);
        BravoService.setPendingPortugalService(true);
        screen = open();
        ReflectionHelpers.callInstanceMethod(screen, "loadLayoutAskNif2");
        ((EditText) screen.findViewById(R.id.editTextNif)).setText("123456789");
        GridView buttons = screen.findViewById(R.id.gridviewasknif);
        buttons.getAdapter().getView(0, null, buttons).performClick();
        assertEquals("123456789", FiscalState.getNif());
    }

    /** Job 25: a client with no NIF: confirming the NIF screen (34) empty asks "client without NIF" (35), whose OK signs without one. */
    @Test
    public void noNifAsksForAClientWithoutNif() {
        TDActivity.printer.setFiscalService(true);
        BravoService.setPendingPortugalService(true);
        screen = open();
        ReflectionHelpers.callInstanceMethod(screen, "loadLayoutAskNif2");
        GridView buttons = screen.findViewById(R.id.gridviewasknif);
        buttons.getAdapter().getView(0, null, buttons).performClick();
        assertEquals(35, TDActivity.screenState);
        buttons = screen.findViewById(R.id.gridviewokcancel);
        buttons.getAdapter().getView(0, null, buttons).performClick();
        assertEquals(0, TDActivity.screenState);
        assertTrue(FiscalState.isEnabled());
        assertEquals("", FiscalState.getNif());
    }
}
