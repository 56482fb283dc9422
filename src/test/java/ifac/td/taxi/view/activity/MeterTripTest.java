package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import ifac.td.taxi.Networks;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.standin.ConfigServer;
import ifac.td.taxi.standin.Taximeter;
import ifac.td.taxi.trip.Trip;

import org.junit.After;
import org.junit.Before;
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

/** Meter trips from the main screen: configuration downloaded, meter paired, shift started without the centre. */
@RunWith(RobolectricTestRunner.class)
public class MeterTripTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Taximeter meter = new Taximeter();
	private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
	ConfigServer server;
	private ServiceController<BravoService> engine;
	TDActivity main;
	/** The driver account that logs in: the plain one, or the Portuguese one of the fiscal service. */
	String phone = "600333444";
	String password = "5678";

	@Before
	public void startShiftWithTheMeter() throws Exception {
		Networks.connectWifi();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// with the screen on (or the taxi busy) the engine lets the link make no new connection
		shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
		server = new ConfigServer("600333444", "5678").addFiscalAccount("351912345", "2468").addMeter("TX40-0505", "5050");
		server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		context.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).edit().putString("API_URL", server.getUrl()).commit();

		main = startMainScreen();
		// menu "Configuración"
		TDActivityTest.selectMenu(main, R.string.config);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, request.intent).setup().get();
		((EditText) config.findViewById(R.id.editTextTelefono)).setText(phone);
		((EditText) config.findViewById(R.id.editTextPassword)).setText(password);
		TDActivityTest.clickGridButton(config, R.id.gridviewokcancel, 0);
		for (int i = 0; i < 200 && !config.isFinishing(); i++) {
			Thread.sleep(25);
		}
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(config).getResultIntent());
		// menu "Bluetooth": the picker hands back the meter the driver chose
		TDActivityTest.selectMenu(main, R.string.bluetooth);
		request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("BTMAC", "00:11:22:33:05:05")
				.putExtra("BTNAME", "TX40-0505").putExtra("GPS_EXTERNO", "0"));
		for (int i = 0; i < 40 && !"00:11:22:33:05:05".equals(TDActivity.btMac); i++) {
			Thread.sleep(50);
		}
		// the app starts again, now configured: the engine starts and binds
		TDActivity.initialized = false;
		TDActivity.cardReaderDevice = null;
		org.robolectric.util.ReflectionHelpers.setStaticField(TDActivity.class, "serviceStarted", false);
		org.robolectric.util.ReflectionHelpers.setStaticField(TDActivity.class, "serviceBound", false);
		engine = Robolectric.buildService(BravoService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, BravoService.class), engine.get().new BravoBinder());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		main = startMainScreen();
		engine.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		// "Inicio sin central"
		TDActivityTest.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.iniciosincentral));
		tickUntil(() -> socket() != null && BluetoothLink.btState == 2);
		ShadowBluetoothSocket link = shadowOf(socket());
		meter.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
		tickUntil(() -> BravoService.currentState == 6);
	}

	@After
	public void endShift() throws Exception {
		if (engine != null) {
			engine.get().eventSink.stopBluetooth();
			engine.destroy();
		}
		BravoService.currentState = 1;
		TDActivity.currentState = 1;
		BluetoothLink.btState = 0;
		server.stop();
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
	}

	/** Jobs 10, 12, 13: a meter trip paid in cash with tolls ends free, stored with the meter's fare, the tolls and its own number. */
	@Test
	public void meterTripPaidInCashIsStored() throws Exception {
		Trip first = meterTrip(1730, 150, "2,35");
		assertEquals(1730, first.taximeterAmount);
		assertEquals(150, first.extras);
		assertEquals(235, first.tolls);
		assertEquals(2115, first.totalAmount);
		assertEquals("CASH", first.paymentMethod);
		Trip second = meterTrip(2460, 0, "");
		assertEquals(2460, second.totalAmount);
		assertTrue(second.id != first.id);

		// jobs 37, 38: the grid's "Ticket" shows the last trip's receipt; "Imprimir" prints it on the meter
		TDActivityTest.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.imprimir));
		assertEquals(14, TDActivity.screenState);
		TDActivityTest.clickGridButton(main, R.id.gridviewokcancel, 0);
		tickUntil(() -> meter.getPrinted().contains("24" + TDActivity.getDecimalSeparator() + "60"));
		// "Lista de tickets": both trips; the first is reprinted, then deleted
		TDActivityTest.clickGridButton(main, R.id.gridview, gridPosition(R.drawable.imprimir));
		TDActivityTest.clickGridButton(main, R.id.gridviewokcancel, 1);
		ShadowActivity.IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(22, shown.requestCode);
		Activity list = Robolectric.buildActivity(TicketsListActivity.class, shown.intent).setup().get();
		ListView tickets = list.findViewById(R.id.listViewMsgList);
		assertEquals(2, tickets.getAdapter().getCount());
		tickets.performItemClick(null, 1, 1);
		shadowOf(main).receiveResult(shown.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		TDActivityTest.clickGridButton(main, R.id.gridviewokcancel, 0);
		tickUntil(() -> meter.getPrinted().contains("21" + TDActivity.getDecimalSeparator() + "15"));
	}

	Trip meterTrip(int fare, int extras, String tolls) throws Exception {
		Trip before = ServiceRepository.findFirst();
		meter.occupy();
		tickUntil(() -> BravoService.currentState == 7);
		meter.charge(fare, extras);
		meter.free();
		ShadowActivity.IntentForResult[] amounts = new ShadowActivity.IntentForResult[1];
		tickUntil(() -> amounts[0] != null && amounts[0].requestCode == 8 || (amounts[0] = shadowOf(main).getNextStartedActivityForResult()) != null && amounts[0].requestCode == 8);
		ImportesActivity screen = Robolectric.buildActivity(ImportesActivity.class, amounts[0].intent).setup().get();
		((EditText) screen.findViewById(R.id.importes_peajes)).setText(tolls);
		screen.findViewById(R.id.importes_contado).performClick();
		shadowOf(main).receiveResult(amounts[0].intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		tickUntil(() -> BravoService.currentState == 6 && ServiceRepository.findFirst() != null
				&& (before == null || ServiceRepository.findFirst().pkId != before.pkId));
		return ServiceRepository.findFirst();
	}

	/** The grid cell showing that drawable, once the screen's 500 ms poll has redrawn the grid. */
	private int gridPosition(int drawable) throws InterruptedException {
		for (int tries = 0; tries < 30; tries++) {
			GridView grid = (GridView) main.findViewById(R.id.gridview);
			for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
				if (grid.getAdapter().getItemId(i) == drawable) {
					return i;
				}
			}
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("no button " + drawable);
	}

	private TDActivity startMainScreen() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, TDActivity.class);
		ActivityController<TDActivity> controller = Robolectric.buildActivity(TDActivity.class, launcher).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return controller.get();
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
