package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevel.connection.XmppConnectionManager;
import com.td.taxi.MeterConfig;

import ifac.td.taxi.Networks;
import ifac.td.taxi.PhoneGps;
import ifac.td.taxi.R;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.standin.ConfigServer;
import ifac.td.taxi.standin.DispatchCentre;
import ifac.td.taxi.standin.InvoicingServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dispatch jobs from the main screen, through BravoService and TransmissionManager to the
 * centre stand-in on the XMPP server of .ci/run (prosody, domain localhost, accounts taxi1 and
 * bravocpd) and back. The frames the app sends carry the frame number over the first two
 * characters of their code (TransmissionManager.sendPacket), so "C11" arrives as [number, '1'].
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DispatchJobsTest {

    private static DispatchCentre centre;
    private final Launcher launcher = new Launcher();
    private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
    private static ConfigServer server;
    private static InvoicingServer invoicing;
    private ActivityController<TDActivity> controller;
    private TDActivity screen;
    private final List<ActivityController<DispatchActivity>> dispatchScreens = new ArrayList<>();

    /**
     * From the launcher: the configuration downloaded (the taxi's XMPP account on the local
     * server), the app started again with the engine, a fix of the phone's GPS, and "Inicio con
     * central" until the taxi is free (state 2) with the configuration the centre sent.
     */
    @Before
    public void startApp() throws Exception {
        if (centre == null) {
            centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw").addVehicle("taxi1", "Marta Puig Soler", "0427",
                    "38123456K", "T0427");
            centre.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        Networks.connectWifi();
        if (server == null) {
            invoicing = new InvoicingServer("600111222", "1234").addTaxpayer("B87654321", "Hotel Mar SA", "Paseo del Mar 4", "caja@mar.example")
                    .addDispatch("4716", "B87654321");
            server = new ConfigServer("600111222", "1234").set("AskInternalGPS", true).setInvoicingUrl(invoicing.start())
                    .set("NumRetornoDespachado", 1).set("taximetrooffdesubica", true).set("SegundosSinBluetoothDesubican", 600)
                    .set("enviarimportesdespcontado", false);
            server.start();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        app.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).edit().putString("API_URL", server.getUrl()).commit();
        launcher.configured("600111222", "1234");
        // menu "Bluetooth": no meter, the phone's own GPS
        TDActivity main = launcher.screen.get();
        Launcher.selectMenu(main, R.string.bluetooth);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("BTMAC", TDActivity.btMac).putExtra("BTNAME", "").putExtra("GPS_EXTERNO", "0"));
        screen = launcher.restartWithEngine();
        controller = launcher.screen;
        for (int i = 0; i < 60 && !centre.online("taxi1"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100); // the login runs in real time
        }
        Thread.sleep(500); // the session answers pings just before it takes messages
        PhoneGps.fix(41.38, 2.18); // the phone's own GPS
        for (int i = 0; i < 60 && BravoService.currentState != 2; i++) {
            if (i % 5 == 0 && TDActivity.currentState == 1) {
                Launcher.clickGridButton(screen, R.id.gridview, Launcher.gridPosition(screen, R.drawable.iniciocentral));
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(200); // the centre answers in real time
        }
        assertEquals(2, BravoService.currentState);
        while (centre.nextFrame(0) != null) {
        }
    }

    @After
    public void stopApp() {
        for (ActivityController<DispatchActivity> shown : dispatchScreens) {
            shown.pause().stop().destroy(); // as Android ends a finished screen: its 1 s timer stops
        }
        launcher.stop();
        XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication()).stop();
        launcher.engine.destroy();
        BravoService.currentState = 1;
        TDActivity.currentState = 1;
        HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
    }

    @AfterClass
    public static void stopServers() {
        centre.stop();
        server.stop();
        invoicing.stop();
    }

    /** Runs the service's one-second timer until the centre receives a frame whose text after the frame number matches. */
    private String frameAtCentre(String regex) throws Exception {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            byte[] frame = centre.nextFrame(100);
            String text = frame == null ? "" : new String(frame, 2, frame.length - 2, StandardCharsets.ISO_8859_1);
            if (frame != null && text.matches(regex)) {
                return text;
            }
        }
        return null;
    }

    /** The dispatch screen the main screen started, open. */
    private DispatchActivity dispatchScreen(Intent shown) {
        dispatchScreens.add(Robolectric.buildActivity(DispatchActivity.class, shown).setup());
        return dispatchScreens.get(dispatchScreens.size() - 1).get();
    }

    /** Hands the result of a screen the main screen started back to the main screen. */
    private void answer(Intent shown, Activity activity) {
        shadowOf(screen).receiveResult(shown, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** The service in the state given (2 free, 3 on the way to a dispatch), the main screen redrawn for it. */
    private void inState(int state) {
        BravoService.currentState = state;
        TDActivity.currentState = state;
        ReflectionHelpers.callInstanceMethod(screen, "updateScreen");
    }

    /** The taxi on its way to a dispatch, as after accepting it. */
    private void onTheWayTo(String... fields) {
        BravoService.currentDispatch.clear();
        BravoService.currentDispatch.parse(String.join("\n", fields));
        inState(3);
    }

    /** Presses button i of the screen shown over the main grid. */
    private void press(int i) {
        View button = new View(screen);
        button.setId(i);
        screen.onClick(button);
    }

    /** The centre sends dispatch number 4711 (its own key D00042); returns the DispatchActivity the main screen opens for it. */
    private Intent dispatchShown() throws Exception {
        centre.dispatch("taxi1", "D00042", "4711", "R1", "0", "Calle Mayor", "3");
        return Launcher.started(screen, DispatchActivity.class);
    }

    @Test
    public void dispatchOpensDispatchActivityAndAcceptingAnswersTheCentre() throws Exception {
        Intent shown = dispatchShown();
        assertEquals(DispatchActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Calle Mayor 3", shown.getStringExtra("TEXT2"));
        DispatchActivity dispatch = dispatchScreen(shown);
        dispatch.finishWithResult(Activity.RESULT_OK);
        answer(shown, dispatch);
        assertEquals(8, TDActivity.screenState); // the dispatch details
        assertNotNull(frameAtCentre("247111.*")); // M82, number 4711, dispatch (1), accepted (1)
        assertEquals(3, BravoService.currentState);
    }

    /**
     * Job 30: a dispatch of a billed customer, accepted, driven and paid cash: its invoice reaches the invoicing server.
     * Job 35: the configuration sends no cash amounts (slot 2, a blank frame); free again, the taxi is located in its zone (M91).
     */
    @Test
    public void dispatchedTripIsInvoicedToItsCustomer() throws Exception {
        String[] fields = new String[28];
        Arrays.fill(fields, "");
        fields[0] = "D00047";
        fields[1] = "4716";
        fields[26] = "1"; // dispatched by the centre
        fields[27] = "1"; // billed to the customer
        ShadowActivity.IntentForResult request = amountsOfADispatchedTrip(fields);
        ImportesActivity amounts = Robolectric.buildActivity(ImportesActivity.class, request.intent).setup().get();
        ((EditText) amounts.findViewById(R.id.importes_carrera)).setText("18,20");
        amounts.findViewById(R.id.importes_contado).performClick();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(amounts).getResultIntent());
        for (int i = 0; i < 30 && invoicing.invoices().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(300); // the invoice is posted in real time
        }
        assertEquals(1, invoicing.invoices().size());
        // jobs 30 and 40: the vehicle of the centre's configuration
        assertEquals("{\"vehicleTag\":\"T0427\",\"licenceNumber\":\"0427\",\"licenceFiscalId\":\"38123456K\",\"ownerName\":\"Marta Puig Soler\"}",
                invoicing.invoices().get(0).get("vehicle").toString());
        assertEquals(2, BravoService.currentState);
        assertNotNull(frameAtCentre("10:.*"));
    }

    /** The centre's dispatch accepted, the customer on board and the trip to pay: the amounts screen the main screen asks for. */
    private ShadowActivity.IntentForResult amountsOfADispatchedTrip(String[] fields) throws Exception {
        centre.dispatch("taxi1", fields);
        Intent shown = Launcher.started(screen, DispatchActivity.class);
        DispatchActivity dispatch = dispatchScreen(shown);
        dispatch.finishWithResult(Activity.RESULT_OK);
        answer(shown, dispatch);
        inStateAfter(3);
        // the details show on the accept, and again once the screen's poll takes those the engine sends with it (M15)
        for (int i = 0; i < 30 && (boolean) ReflectionHelpers.getStaticField(TDActivity.class, "dispatchReceived"); i++) {
            Thread.sleep(100); // the poll runs in real time
            ShadowLooper.idleMainLooper();
        }
        assertEquals(8, TDActivity.screenState);
        screen.onBackPressed(); // they close over the grid
        Launcher.clickGridButton(screen, R.id.gridview, Launcher.gridPosition(screen, R.drawable.inifinservicio)); // "A ocupado": the customer is on board
        inStateAfter(9);
        // occupied ("A pagar" drawn), with the configuration as served: the client button ("nohayclienteocupado"), no return ("devolverocupado")
        Launcher.awaitLabel(screen, 0, screen.getString(R.string.strAPagar));
        assertTrue(Launcher.showsButton(screen, R.drawable.cliente));
        assertFalse(Launcher.showsButton(screen, R.drawable.despdevolver));
        Launcher.clickGridButton(screen, R.id.gridview, Launcher.gridPosition(screen, R.drawable.inifinservicio)); // "A pagar"
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < 10 && (request == null || request.requestCode != 8); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            request = shadowOf(screen).getNextStartedActivityForResult();
        }
        return request;
    }

    /** Jobs 12 and 28: a dispatched trip whose dispatch allows a return offers it on the amounts screen, and the taxi goes back to the dispatch. */
    @Test
    public void dispatchedTripReturnsToItsDispatchFromTheAmountsScreen() throws Exception {
        String[] fields = new String[29];
        Arrays.fill(fields, "");
        fields[0] = "D00048";
        fields[1] = "4717";
        fields[28] = "1"; // one return to dispatched
        ShadowActivity.IntentForResult request = amountsOfADispatchedTrip(fields);
        assertEquals(1, request.intent.getIntExtra("RETORNO_DESPACHADO", 0));
        ImportesActivity amounts = Robolectric.buildActivity(ImportesActivity.class, request.intent).setup().get();
        amounts.findViewById(R.id.importes_retorno).performClick();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(amounts).getResultIntent());
        inStateAfter(3);
    }

    /** Runs the main looper until the service, and the main screen with it, are in the state given. */
    private static void inStateAfter(int state) throws InterruptedException {
        for (int i = 0; i < 30 && (BravoService.currentState != state || TDActivity.currentState != state); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100); // the engine's request and redraw also run in real time
        }
        assertEquals(state, BravoService.currentState);
    }

    /** Job 25: a dispatched trip of a card subscriber, paid as the subscriber on the amounts screen, asks for the subscriber's card data. */
    @Test
    public void dispatchedSubscriberTripAsksForTheSubscribersCard() throws Exception {
        String[] fields = new String[28];
        Arrays.fill(fields, "");
        fields[0] = "D00049";
        fields[1] = "4718";
        fields[25] = "1"; // a dispatch service
        fields[27] = "5"; // paid with the subscriber's card
        ShadowActivity.IntentForResult request = amountsOfADispatchedTrip(fields);
        ImportesActivity amounts = Robolectric.buildActivity(ImportesActivity.class, request.intent).setup().get();
        amounts.findViewById(R.id.importes_abonado).performClick();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(amounts).getResultIntent());
        assertEquals(TDActivity.LAYOUT_ABONADO_TARJETA, TDActivity.screenState);
    }

    /** Job 35: a free taxi the centre tracks counts down, without its meter, the seconds it may still be located, in red in place of the clock. */
    @Test
    public void freeTaxiWithoutItsMeterCountsDownInPlaceOfTheClock() throws Exception {
        inState(2);
        centre.send("taxi1", "M94", "011120150045"); // tracking on, state 2
        TextView left = screen.findViewById(R.id.left_text);
        for (int i = 0; i < 30 && !left.getText().toString().matches("\\d+"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100); // the centre's frame comes in real time
        }
        assertTrue(left.getText().toString().matches("\\d+"));
        centre.send("taxi1", "M94", "011100150045"); // tracking state 0 again
        for (int i = 0; i < 30 && LocationTracker.isOccupiedState(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
    }

    @Test
    public void rejectingADispatchAnswersTheCentreAndDropsIt() throws Exception {
        Intent shown = dispatchShown();
        DispatchActivity dispatch = dispatchScreen(shown);
        dispatch.finishWithResult(Activity.RESULT_CANCELED);
        answer(shown, dispatch);
        assertNotNull(frameAtCentre("247111[23].*")); // M82, number 4711, dispatch (1), rejected (3, or 2 as a timeout)
        assertEquals("", BravoService.pendingDispatch.getContent());
        assertFreeAgain();
    }

    /** Back on the free grid ("Libre"), no dispatch details shown. */
    private void assertFreeAgain() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, BravoService.currentState);
        assertTrue(TDActivity.screenState != 8);
    }

    @Test
    public void unansweredDispatchIsRejectedAsATimeout() throws Exception {
        Intent shown = dispatchShown();
        DispatchActivity dispatch = dispatchScreen(shown);
        // the centre's 12 s to accept run out on the dispatch screen
        assertNotNull(frameAtCentre("2471112FF.*")); // M82, number 4711, dispatch (1), timeout (2)
        assertEquals("", BravoService.pendingDispatch.getContent());
        assertFreeAgain();
    }

    @Test
    public void dispatchInTheBackgroundRaisesANotificationAndOpensBackInFront() throws Exception {
        BravoService.currentState = 2;
        controller.pause().stop();
        centre.dispatch("taxi1", "D00043", "4712", "R1", "0", "Calle Sol", "8");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && shadowOf(notifications).getNotification(10070) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(notifications).getNotification(10070));

        // back in front, the main screen opens the dispatch it kept
        controller.restart().resume(); // Android restarts a stopped screen: onRestart, onStart
        Intent shown = Launcher.started(screen, DispatchActivity.class);
        assertEquals(DispatchActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Calle Sol 8", shown.getStringExtra("TEXT2"));
    }

    @Test
    public void predispatchOpensDispatchActivityAndAcceptingAnswersTheCentre() throws Exception {
        BravoService.currentState = 4;
        BravoService.setLocationAllowed(true);
        centre.predispatch("taxi1", "P00007", "12", "1200", "1", "0", "1", "Z1", "Extra", "Ciudad", "Calle Luna", "5");
        Intent shown = Launcher.started(screen, DispatchActivity.class);
        while (shown != null && shown.getIntExtra("PREDISPATCH", 0) != 1) {
            shown = Launcher.started(screen, DispatchActivity.class); // a dispatch the server kept for the taxi from an earlier run
        }
        assertEquals(1, shown.getIntExtra("PREDISPATCH", 0));
        DispatchActivity dispatch = dispatchScreen(shown);
        dispatch.finishWithResult(Activity.RESULT_OK);
        answer(shown, dispatch);
        assertNotNull(frameAtCentre("2P000070.*")); // M82, number P00007, predispatch (0)
    }

    @Test
    public void atTheDoorTellsTheCentre() throws Exception {
        BravoService.currentState = 3;
        screen.sendToBravoService(4, 0, "", 0);
        assertEquals("1", frameAtCentre("1")); // C11
    }

    @Test
    public void clientInTaxiTellsTheCentre() throws Exception {
        onTheWayTo("D00044", "4713");
        screen.handleIconClick(1); // "client in taxi"
        assertNotNull(frameAtCentre("001.*")); // M1001, the status frame
    }

    @Test
    public void noClientTellsTheCentre() throws Exception {
        onTheWayTo("D00045", "4714");
        screen.handleIconClick(3); // "no client", then confirmed
        assertEquals(screen.getString(R.string.strAskNoHayCliente), TDActivity.cancelMessage);
        press(0);
        assertNotNull(frameAtCentre("[78]")); // C07, or C18 out of normal mode
    }

    @Test
    public void returningTheDispatchTellsTheCentre() throws Exception {
        onTheWayTo("D00046", "4715");
        screen.handleIconClick(7); // "return dispatch", then confirmed
        press(0);
        assertNotNull(frameAtCentre("5")); // C15
    }

    /**
     * Job 35: location off from the free grid, once confirmed, takes the taxi out of its zone; on
     * again, the phone's next fix locates it in the downloaded zone "Puerto" at the centre (M91,
     * macro-zone 1 as '0', zone 11 as ':'), the status frame of the shift's start answered.
     */
    @Test
    public void locationOffAndOnLocatesTheTaxiAtTheCentreAgain() throws Exception {
        for (int i = 0; i < 50 && BravoService.centralLink.isSlotActive(6); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50); // the centre answers the status in real time
        }
        Launcher.clickGridButton(screen, R.id.gridview, Launcher.gridPosition(screen, R.drawable.ubdesact));
        Launcher.clickGridButton(screen, R.id.gridviewokcancel, 0);
        assertFalse(TDActivity.isLogAllowed());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        while (centre.nextFrame(0) != null) {
        }
        Launcher.clickGridButton(screen, R.id.gridview, Launcher.gridPosition(screen, R.drawable.ubactivar));
        assertTrue(TDActivity.isLogAllowed());
        PhoneGps.fix(41.38, 2.18);
        assertNotNull(frameAtCentre("10:.*"));
    }

    @Test
    public void callingTheCustomerDialsTheDispatchPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        String[] fields = new String[45];
        Arrays.fill(fields, "");
        fields[24] = "T1"; // ticket code
        fields[44] = "600111222"; // customer phone
        onTheWayTo(fields);
        screen.handleIconClick(4); // the dispatch details
        BravoService.currentState = 4; // the customer is awaited at the pickup
        press(2); // "call"
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:600111222", call.getDataString());
    }

    @Test
    public void auctionOpensSubastaActivityAndTheChosenDispatchIsAskedFor() throws Exception {
        BravoService.currentState = 2;
        centre.auction("taxi1", "A00001Calle Mayor 3", "A00002Plaza Nueva 1");
        Intent shown = Launcher.started(screen, SubastaActivity.class);
        assertEquals(SubastaActivity.class.getName(), shown.getComponent().getClassName());
        SubastaActivity auction = Robolectric.buildActivity(SubastaActivity.class, shown).setup().get();
        auction.onItemClick(null, null, 1, 1);
        answer(shown, auction);
        assertNotNull(frameAtCentre("2A00002.*")); // M32 and the chosen auction id
    }

    @Test
    public void messageFromTheCentreIsKeptAndReadAloud() throws Exception {
        TDActivity.setTtsEnabled(true);
        centre.message("taxi1", "Atasco en la avenida");
        for (int i = 0; i < 50 && !lastMessage().endsWith("Atasco en la avenida"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(lastMessage().startsWith("(M)") && lastMessage().endsWith("Atasco en la avenida"));
        assertTrue(BravoService.isTtsSpeakRequested());
    }

    /**
     * A centre message in state 2 is shown over the grid (screen 9) until its "Aceptar"; then the
     * grid's "Mensajes" opens the list at the first tap, and the message chosen there is shown.
     */
    @Test
    public void messagesListShowsTheChosenMessage() throws Exception {
        TDActivity.setTtsEnabled(true);
        centre.message("taxi1", "Control en la ronda");
        for (int i = 0; i < 50 && (TDActivity.screenState != 9 || screen.findViewById(R.id.gridviewokcancel) == null); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(lastMessage().endsWith("Control en la ronda"));
        Launcher.clickGridButton(screen, R.id.gridviewokcancel, 0); // "Aceptar"
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, TDActivity.screenState);
        Launcher.clickGridButton(screen, R.id.gridview, Launcher.gridPosition(screen, R.drawable.recientes)); // "Mensajes"
        Intent shown = Launcher.started(screen, MsgListActivity.class);
        assertEquals(MsgListActivity.class.getName(), shown.getComponent().getClassName());
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, shown).setup().get();
        list.onItemClick(null, null, 0, 0); // the newest first
        answer(shown, list);
        assertEquals(9, TDActivity.screenState);
        assertTrue(TDActivity.detailMessage.endsWith("Control en la ronda"));
    }

    private static String lastMessage() {
        return TDActivity.messageList == null || TDActivity.messageList.isEmpty() ? ""
                : TDActivity.messageList.get(TDActivity.messageList.size() - 1);
    }

    @Test
    public void queueListOpensTurnosActivityAndTheChosenZoneIsAskedFor() throws Exception {
        centre.queue("taxi1", "01Zona Centro", "02Aeropuerto");
        Intent shown = Launcher.started(screen, TurnosActivity.class);
        assertEquals(TurnosActivity.class.getName(), shown.getComponent().getClassName());
        TurnosActivity queues = Robolectric.buildActivity(TurnosActivity.class, shown).setup().get();
        queues.onItemClick(null, null, 1, 1);
        answer(shown, queues);
        assertNotNull(frameAtCentre("702.*")); // M87 and the chosen zone
    }

    @Test
    public void infoListFromTheCentralScreenAsksForTheChosenList() throws Exception {
        MeterConfig.loadValue(String.format("%-944s%-19s", "000", "Farmacias de guardia")); // information list B, entry 1
        try {
            inState(2);
            screen.handleIconClick(6); // "central"
            press(1);
            Intent shown = Launcher.started(screen, TurnosActivity.class);
            TurnosActivity lists = Robolectric.buildActivity(TurnosActivity.class, shown).setup().get();
            lists.onItemClick(null, null, 0, 0);
            answer(shown, lists);
            assertNotNull(frameAtCentre("4.{15}16.*")); // M94, type and position, list 16
        } finally {
            MeterConfig.loadValue("000");
        }
    }

    @Test
    public void voiceRequestFromTheCentralScreenReachesTheCentre() throws Exception {
        inState(2);
        screen.handleIconClick(6); // "central"
        press(0); // voice, then confirmed
        assertEquals(18, TDActivity.screenState);
        press(0);
        assertEquals("5", frameAtCentre("5")); // C05
    }

    @Test
    public void panicRequestReachesTheCentre() throws Exception {
        BravoService.currentState = 2;
        screen.sendToBravoService(15, 0, "", 0);
        assertEquals("5", frameAtCentre("5")); // C05
    }
}
