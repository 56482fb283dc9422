package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import de.codecrafters.tableview.j;

import ifac.td.taxi.Networks;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.standin.ConfigServer;
import ifac.td.taxi.standin.DispatchCentre;
import ifac.td.taxi.standin.Taximeter;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.shiftsummarycollection.view.ShiftSummaryActivity;
import ifac.td.taxi.view.shiftsummarydetail.view.ShiftDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Meter jobs from the main screen: configuration downloaded, meter paired, shift started without the centre. */
@RunWith(RobolectricTestRunner.class)
public class MeterTripTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Taximeter meter = new Taximeter();
	private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
	private final Launcher launcher = new Launcher();
	ConfigServer server;
	private ServiceController<BravoService> engine;
	private final List<ActivityController<DispatchActivity>> dispatchScreens = new ArrayList<>();
	TDActivity main;
	/** The driver account that logs in: the plain one, or the Portuguese one of the fiscal service. */
	String phone = "600333444";
	String password = "5678";

	/** Downloads the configuration and pairs the meter of that name, on the main screen of a new install. */
	void configureWithTheMeter(String name) throws Exception {
		Networks.connectWifi();
		// mock locations off, as a device reports it
		android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// with the screen on (or the taxi busy) the engine lets the link make no new connection
		shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
		newProcess();
		server = new ConfigServer("600333444", "5678").addFiscalAccount("351912345", "2468").addMeter(name, "5050");
		server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		context.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).edit().putString("API_URL", server.getUrl()).commit();

		main = launcher.configured(phone, password);
		// menu "Bluetooth": the picker hands back the meter the driver chose
		Launcher.selectMenu(main, R.string.bluetooth);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("BTMAC", "00:11:22:33:05:05")
				.putExtra("BTNAME", name).putExtra("GPS_EXTERNO", "1"));
		// the pairing thread asks the server for the PIN; the screen's poll then saves the meter
		for (int i = 0; i < 40 && !"00:11:22:33:05:05".equals(context.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).getString("btMac", "")); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Downloads the configuration, pairs the meter of that name and starts the shift without the centre. */
	void startShiftWithTheMeter(String name) throws Exception {
		configureWithTheMeter(name);
		startShift();
	}

	/** The app starts again, now configured, and "Inicio sin central" links the meter. */
	void startShift() throws Exception {
		restart();
		startWithoutTheCentre();
	}

	/** The app starts again, now configured: the engine starts and binds. */
	void restart() {
		newProcess();
		main = launcher.restartWithEngine();
		engine = launcher.engine;
	}

	/** "Inicio sin central": the meter links and the shift starts. */
	void startWithoutTheCentre() throws Exception {
		Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.iniciosincentral));
		tickUntil(() -> socket() != null && BluetoothLink.btState == 2);
		ShadowBluetoothSocket link = shadowOf(socket());
		meter.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
		// the screen's poll has redrawn the grid for the free state
		tickUntil(() -> BravoService.currentState == 6 && !showsButton(R.drawable.iniciosincentral));
	}

	/** The screen's static state as a new process has it. */
	private static void newProcess() {
		TDActivity.initialized = false;
		TDActivity.screenState = 0;
		TDActivity.cardReaderDevice = null;
		BluetoothLink.externalBtVersion = "";
		ReflectionHelpers.setStaticField(TDActivity.class, "serviceStarted", false);
		ReflectionHelpers.setStaticField(TDActivity.class, "serviceBound", false);
	}

	@After
	public void endShift() throws Exception {
		launcher.stop();
		if (engine != null && engine.get().eventSink != null) {
			engine.get().eventSink.stopBluetooth();
			engine.destroy();
		}
		BravoService.currentState = 1;
		TDActivity.currentState = 1;
		BluetoothLink.btState = 0;
		if (server != null) server.stop();
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
	}

	/** Jobs 10, 12, 13: a meter trip paid in cash with tolls ends free, stored with the meter's fare, the tolls and its own number. */
	@Test
	public void meterTripPaidInCashIsStored() throws Exception {
		startShiftWithTheMeter("TX40-0505");
		Trip first = meterTrip(1730, 150, "2,35");
		// job 13: the trip's tariff text, the meter's tariff codes of the centre's tariff mask: none without the centre
		assertEquals("", first.fare);
		assertEquals(1730, first.taximeterAmount);
		assertEquals(150, first.extras);
		assertEquals(235, first.tolls);
		assertEquals(2115, first.totalAmount);
		assertEquals("CASH", first.paymentMethod);
		Trip second = meterTrip(2460, 0, "");
		assertEquals(2460, second.totalAmount);
		assertTrue(second.id != first.id);

		// jobs 37, 38: the grid's "Ticket" shows the last trip's receipt; "Imprimir" prints it on the meter
		Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.imprimir));
		assertEquals(14, TDActivity.screenState);
		Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
		tickUntil(() -> meter.getPrinted().contains("24" + TDActivity.getDecimalSeparator() + "60"));
		// "Lista de tickets": both trips; the earlier one is reprinted
		Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.imprimir));
		Launcher.clickGridButton(main, R.id.gridviewokcancel, 1);
		ShadowActivity.IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(22, shown.requestCode);
		Activity list = Robolectric.buildActivity(TicketsListActivity.class, shown.intent).setup().get();
		ListView tickets = list.findViewById(R.id.listViewMsgList);
		assertEquals(2, tickets.getAdapter().getCount());
		// each row shows when its trip ended and its total
		assertTrue(row(tickets, 0).endsWith("24.60") && row(tickets, 1).endsWith("21.15"));
		tickets.performItemClick(null, 1, 1);
		shadowOf(main).receiveResult(shown.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
		tickUntil(() -> meter.getPrinted().contains("21" + TDActivity.getDecimalSeparator() + "15"));
	}

	/**
	 * Jobs 9 and 5: with the external GPS on the meter, its fix loads the zones during a shift without the centre and
	 * shows on the GPS screen; after that shift is closed, "Inicio con central" asks the centre for its configuration
	 * and, with it, starts the shift with the centre (state 2).
	 */
	@Test
	public void metersFixLoadsTheZonesForTheShiftWithTheCentre() throws Exception {
		DispatchCentre centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
		centre.start();
		try {
			loadTheZonesOnAShiftWithoutTheCentre();
			Launcher.selectMenu(main, R.string.GPS);
			String shown = text(R.id.text1okcancel) + text(R.id.text2okcancel) + text(R.id.text3okcancel);
			assertTrue(shown, shown.contains("22.3500") && shown.contains("10.8000"));
			Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
			startWithTheCentre();
		} finally {
			centre.stop();
		}
	}

	/** A shift without the centre links the meter, whose fix loads the zones; the shift closes, the link stays. */
	private void loadTheZonesOnAShiftWithoutTheCentre() throws Exception {
		loadTheZonesOnAShiftWithoutTheCentre("TX40-0505");
	}

	private void loadTheZonesOnAShiftWithoutTheCentre(String meterName) throws Exception {
		startShiftWithTheMeter(meterName);
		meter.setPosition(41.3725, 2.1800);
		tickUntil(BravoService::zonesLoaded);
		closeShift();
	}

	/** "Inicio con central": the first tap asks for the configuration, a later one, once it came, starts the shift (state 2). */
	private void startWithTheCentre() throws Exception {
		for (int i = 0; i < 40 && BravoService.currentState != 2; i++) {
			if (i % 5 == 0 && showsButton(R.drawable.iniciocentral)) {
				Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.iniciocentral));
			}
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(200); // the centre answers in real time
		}
		assertEquals(2, BravoService.currentState);
	}

	/** Job 11: a trip by hand with the centre ("A ocupado", "A pagar") asks its amounts, refuses a fare over the limit and stores the one taken. */
	@Test
	public void tripByHandWithTheCentreIsPaidOnTheAmountsScreen() throws Exception {
		DispatchCentre centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
		centre.start();
		try {
			loadTheZonesOnAShiftWithoutTheCentre();
			startWithTheCentre();
			tickUntil(() -> showsButton(R.drawable.inifinservicio));
			Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.inifinservicio));
			tickUntil(() -> TDActivity.currentState == 4);
			Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.inifinservicio));
			ShadowActivity.IntentForResult amounts = amountsRequest();
			ImportesActivity screen = Robolectric.buildActivity(ImportesActivity.class, amounts.intent).setup().get();
			((EditText) screen.findViewById(R.id.importes_carrera)).setText("150,00");
			screen.findViewById(R.id.importes_contado).performClick();
			assertTrue(!screen.isFinishing());
			((EditText) screen.findViewById(R.id.importes_carrera)).setText("13,60");
			((EditText) screen.findViewById(R.id.importes_extras)).setText("0,80");
			screen.findViewById(R.id.importes_contado).performClick();
			shadowOf(main).receiveResult(amounts.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
			tickUntil(() -> BravoService.currentState == 2 && ServiceRepository.findFirst() != null);
			Trip trip = ServiceRepository.findFirst();
			assertEquals(1360, trip.taximeterAmount);
			assertEquals(80, trip.extras);
			assertEquals(1440, trip.totalAmount);
		} finally {
			centre.stop();
		}
	}

	/**
	 * Job 15: on a shift with the centre, two cash trips; "Parciales" shows their count and total on screen 12; once
	 * the shift has closed, the state-1 "Cierre" shows that text again.
	 */
	@Test
	public void partialsShowTheCashTripsAndTheirClosing() throws Exception {
		DispatchCentre centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
		centre.start();
		try {
			loadTheZonesOnAShiftWithoutTheCentre();
			startWithTheCentre();
			meterTrip(1730, 150, "");
			meterTrip(2460, 0, "");
			Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.totalizadores));
			tickUntil(() -> TDActivity.screenState == 12);
			String partials = text(R.id.text3okcancel);
			assertTrue(partials, partials.startsWith("2 ") && partials.contains("43" + TDActivity.getDecimalSeparator() + "40"));
			Launcher.clickGridButton(main, R.id.gridviewokcancel, 1);
			closeShift();
			// "Cierre": its confirmation (screen 20) goes on to screen 12
			Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.cierreautoact));
			assertEquals(12, TDActivity.screenState);
			assertEquals(partials, text(R.id.text3okcancel));
			// Its own "Cierre" (slot 0) opens screen 13, whose confirmation closes the period (F23)
			Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
			assertEquals(13, TDActivity.screenState);
			Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
			tickUntil(() -> BravoService.firstPartialNumber == 2 && TDActivity.screenState == 12);
			assertEquals(0, BravoService.firstPartialCount + BravoService.secondPartialCount + BravoService.thirdPartialCount);
			assertEquals(2, BravoService.secondPartialNumber);
			assertEquals(2, BravoService.thirdPartialNumber);
			// Screen 12 shows the closed partials (layouts 9 and 10) up to the closing date, and their total
			String closed = text(R.id.text3okcancel);
			assertTrue(closed, closed.startsWith("2 ") && closed.contains(BravoService.firstPartialDate.substring(0, 14)) && closed.contains("Total [2]:"));
			// and, the period being empty, its "Cierre" opens nothing
			Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
			assertEquals(12, TDActivity.screenState);
		} finally {
			centre.stop();
		}
	}

	/** Job 17: a dispatched taxi's roof sign, from its toggle on the grid, goes to the meter (L1, then L0) and its label follows; frames still reach the centre. */
	@Test
	public void roofSignOfADispatchedTaxiGoesToTheMeter() throws Exception {
		DispatchCentre centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
		centre.start();
		try {
			loadTheZonesOnAShiftWithoutTheCentre("BT40-0505"); // a module that takes the roof sign
			startWithTheCentre();
			String[] fields = new String[25];
			Arrays.fill(fields, "");
			fields[0] = "D00049";
			fields[1] = "4718";
			fields[24] = "12"; // a ticket code: the details offer the customer's call
			centre.dispatch("taxi1", fields);
			acceptTheDispatch();
			// the details' "Llamada cliente" (slot 2) offers the dispatch again; their back button
			// then turns the service on, and once it is accepted again the toggle takes the grid's first cell
			Launcher.clickGridButton(main, R.id.gridviewinfodespacho, 2);
			Launcher.clickGridButton(main, R.id.gridviewinfodespacho, Launcher.cell(main, R.id.gridviewinfodespacho, R.drawable.back));
			acceptTheDispatch();
			Launcher.clickGridButton(main, R.id.gridviewinfodespacho, Launcher.cell(main, R.id.gridviewinfodespacho, R.drawable.back));
			Launcher.awaitLabel(main, 0, main.getString(R.string.strActivaLuminoso));
			Launcher.clickGridButton(main, R.id.gridview, 0);
			Launcher.clickGridButton(main, R.id.gridviewokcancel, 1); // screen 37's "Activar luminoso"
			tickUntil(() -> meter.getRoofSign().endsWith("L1"));
			Launcher.awaitLabel(main, 0, main.getString(R.string.strDesactivaLuminoso));
			while (centre.nextFrame(0) != null) {
			}
			byte[] frame = null;
			for (int i = 0; i < 30 && frame == null; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				frame = centre.nextFrame(100);
			}
			assertTrue(frame != null);
			Launcher.clickGridButton(main, R.id.gridview, 0);
			Launcher.clickGridButton(main, R.id.gridviewokcancel, 1);
			tickUntil(() -> meter.getRoofSign().endsWith("L1L0"));
			Launcher.awaitLabel(main, 0, main.getString(R.string.strActivaLuminoso));
		} finally {
			for (ActivityController<DispatchActivity> shown : dispatchScreens) {
				shown.pause().stop().destroy(); // as Android ends a finished screen: its 1 s timer stops
			}
			centre.stop();
		}
	}

	/** Accepts the dispatch screen the main screen opens: the taxi goes to it (state 3) and its details show. */
	private void acceptTheDispatch() throws Exception {
		Intent shown = Launcher.started(main, DispatchActivity.class);
		dispatchScreens.add(Robolectric.buildActivity(DispatchActivity.class, shown).setup());
		DispatchActivity dispatch = dispatchScreens.get(dispatchScreens.size() - 1).get();
		dispatch.finishWithResult(Activity.RESULT_OK);
		shadowOf(main).receiveResult(shown, Activity.RESULT_OK, shadowOf(dispatch).getResultIntent());
		tickUntil(() -> BravoService.currentState == 3 && TDActivity.screenState == 8);
	}

	/** Job 14: the meter's totalizers when the shift starts and when it closes reach the closed shift. */
	@Test
	public void closedShiftKeepsTheMeterTotalizers() throws Exception {
		meter.setTotalizers(15320, 6110, 930, 2750);
		startShiftWithTheMeter("TX40-0505");
		tickUntil(() -> TripRepository.findLatest().distanceHiredStart == 6110);
		meter.setTotalizers(15480, 6200, 960, 2900);
		closeShift();
		tickUntil(() -> TripRepository.findLatest().distanceHiredEnd == 6200);
		Shift shift = TripRepository.findLatest();
		assertEquals(15320 - 6110, shift.distanceFreeStart);
		assertEquals(15480 - 6200, shift.distanceFreeEnd);
		assertEquals(930, shift.timeHiredStart);
		assertEquals(2900, shift.timeOnEnd);
	}

	/** Job 16: an SK unit whose module version the app takes on trust announces itself (M57): the meter's 14 minutes left warn the driver who asked for 20. */
	@Test
	public void skUnitWarnsOfTheShiftTimeLimit() throws Exception {
		meter.setModuleVersion("V 2.12");
		meter.setMinutesLeft(14);
		configureWithTheMeter("SK40-0505");
		restart();
		Launcher.selectMenu(main, R.string.userconfig);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		UserConfigActivity settings = Robolectric.buildActivity(UserConfigActivity.class, request.intent).setup().get();
		((EditText) settings.findViewById(R.id.usercfg_warning)).setText("20");
		settings.findViewById(R.id.usercfg_ok).performClick();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		startWithoutTheCentre();
		tickUntil(() -> (boolean) ReflectionHelpers.getField(main, "timeWarningActive"));
		assertEquals(14, (int) ReflectionHelpers.getStaticField(TDActivity.class, "minutesLeft"));
	}

	/** Job 41: after a shift of two meter trips closes, its summary's detail prints the shift on the meter, with its total. */
	@Test
	public void closedShiftPrintsOnTheMeter() throws Exception {
		startShiftWithTheMeter("TX40-0505");
		meterTrip(1730, 150, "");
		meterTrip(2460, 0, "");
		closeShift();
		// "Resumen de turnos" (no shifts password): the closed shift's row opens its detail
		Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.contado));
		ShiftSummaryActivity summary = Robolectric.buildActivity(ShiftSummaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		@SuppressWarnings("unchecked") j<Shift> shifts = (j<Shift>) summary.findViewById(R.id.tableView);
		tickUntil(() -> shifts.e() != null);
		ListView rows = (ListView) shifts.getChildAt(1);
		rows.performItemClick(null, 0, 0);
		ShiftDetailActivity detail = Robolectric.buildActivity(ShiftDetailActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		// "Imprimir"
		Launcher.clickGridButton(detail, R.id.buttonGridTrips, 0);
		// the shift's total, then each trip's ticket
		String separator = TDActivity.getDecimalSeparator();
		tickUntil(() -> meter.getPrinted().contains("43" + separator + "40") && meter.getPrinted().contains("24" + separator + "60"));
	}

	/** "Fuera de servicio", confirmed: the shift closes and the meter stays linked. */
	private void closeShift() throws Exception {
		Launcher.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.off));
		Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
		tickUntil(() -> BravoService.currentState == 1 && showsButton(R.drawable.iniciocentral));
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.rowTextView)).getText().toString();
	}

	private String text(int id) {
		android.widget.TextView view = main.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	Trip meterTrip(int fare, int extras, String tolls) throws Exception {
		Trip before = ServiceRepository.findFirst();
		int free = BravoService.currentState;
		meter.occupy();
		tickUntil(() -> BravoService.currentState != free);
		meter.charge(fare, extras);
		meter.free();
		ShadowActivity.IntentForResult amounts = amountsRequest();
		ImportesActivity screen = Robolectric.buildActivity(ImportesActivity.class, amounts.intent).setup().get();
		((EditText) screen.findViewById(R.id.importes_peajes)).setText(tolls);
		screen.findViewById(R.id.importes_contado).performClick();
		shadowOf(main).receiveResult(amounts.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		tickUntil(() -> BravoService.currentState == free && ServiceRepository.findFirst() != null
				&& (before == null || ServiceRepository.findFirst().pkId != before.pkId));
		return ServiceRepository.findFirst();
	}

	/** The amounts screen the main screen opens (request 8). */
	private ShadowActivity.IntentForResult amountsRequest() throws Exception {
		ShadowActivity.IntentForResult[] amounts = new ShadowActivity.IntentForResult[1];
		tickUntil(() -> amounts[0] != null && amounts[0].requestCode == 8 || (amounts[0] = shadowOf(main).getNextStartedActivityForResult()) != null && amounts[0].requestCode == 8);
		return amounts[0];
	}

	private boolean showsButton(int drawable) {
		return Launcher.showsButton(main, drawable);
	}

	private int gridPosition(int drawable) throws InterruptedException {
		return Launcher.gridPosition(main, drawable);
	}

	private BluetoothSocket socket() {
		try {
			Field field = BluetoothLink.class.getDeclaredField("btSocket");
			field.setAccessible(true);
			BravoService service = engine.get();
			return service.eventSink == null ? null : (BluetoothSocket) field.get(service.eventSink);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the engine's one-second ticks and the screen's polls, leaving the meter and the link time to answer. */
	void tickUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int j = 0; j < 200 && socket() != null && (shadowOf(socket()).getOutputStreamSink().available() > 0
					|| socket().getInputStream().available() > 0); j++) {
				Thread.sleep(5);
			}
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
