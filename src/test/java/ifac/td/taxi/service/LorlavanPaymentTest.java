/*
 * Tests the pinpad card jobs through BravoService. A PaymentHost started once for the class and a
 * PinPadDevice served over a bonded Bluetooth device answer the service, while a Messenger records
 * every message to the screen as "what text". setUp configures the host URL, network, Bluetooth
 * and pinpad credentials, starts the service and logs in. Each test then sends function codes with
 * call() and waits on the recorded messages, the meter's printout or PinPadLorlavan's state.
 * mainScreen and stopMainScreen build and stop a TDActivity bound to the running service, and
 * EzPaymentTest uses them too.
 */
package ifac.td.taxi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.Display;
import android.widget.EditText;
import android.widget.GridView;

import es.lorlavan.standin.PaymentHost;
import es.lorlavan.standin.PinPadDevice;

import ifac.td.taxi.Networks;
import ifac.td.taxi.ShadowBluetoothStandIn;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.R;
import ifac.td.taxi.standin.Taximeter;
import ifac.td.taxi.view.activity.FirmaActivity;
import ifac.td.taxi.view.activity.ImportesActivity;
import ifac.td.taxi.view.activity.PinpadConfigActivity;
import ifac.td.taxi.view.activity.SubastaActivity;
import ifac.td.taxi.view.activity.TDActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Lorlavan card jobs as TDActivity drives them: function codes into BravoService, its messages
 * to the screen ("what text") back, against the pinpad (card verified by signature) and the payment
 * host stand-ins. Receipts go to the screen (Ingenico printer setting): message 46.
 */
@RunWith(RobolectricTestRunner.class)
public class LorlavanPaymentTest {
	private static final PaymentHost host = new PaymentHost("999008881", "TAXI 1234", 10000);
	private static String hostUrl;

	/**
	 * call() iterates it inside synchronized (screen), as a synchronized list requires for
	 * iteration.
	 */
	private final List<String> screen = Collections.synchronizedList(new ArrayList<String>());
	private BravoService service;

	@BeforeClass
	public static void startHost() throws Exception {
		// The user and password match the ones setUp gives PinPadLorlavan, which login() needs;
		// the password test changes them and puts them back.
		host.addUser("taxista", "clave1", false);
		hostUrl = host.start();
	}

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the host URL synchronously, so it is in place before the service below is
		// started.
		app.getSharedPreferences("RedCLSConfiguration", 0).edit().putString("HOST_URL_2", hostUrl).commit();
		Networks.connectWifi(); // a network with its type name, as a device has it
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The MAC matches the one attached below, and the name carries serial 123456, the same
		// serial given to PinPadDevice and PinPadLorlavan.setSerialNumber.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("PINPAD 123456");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		ShadowBluetoothStandIn.attach("00:11:22:33:44:55", new PinPadDevice("123456", "4548812049400004", "VISA", false)::serve);
		TDActivity.firmaShown = false; // a new process: no signature screen open
		TDActivity.setPinpadType(1);
		TDActivity.setIngenicoPrinter(true);
		PinPadLorlavan.setSerialNumber("123456");
		PinPadLorlavan.setUser("taxista");
		PinPadLorlavan.setPassword("clave1");

		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// MSG is taken first, then BUF, then an empty string, so every message is
				// recorded, even one without text, as its what code and a space.
				String text = msg.getData().getString("MSG", msg.getData().getString("BUF", ""));
				screen.add(msg.what + " " + text);
			}
		});
		Intent intent = new Intent(app, BravoService.class).putExtra("TELEFONO", "600000000")
				.putExtra("PASSWORD", "1234").putExtra("MSG", messenger);
		service = Robolectric.buildService(BravoService.class, intent).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		login();
	}

	@After
	public void tearDown() {
		stopMainScreen();
		if (service.eventSink != null) service.eventSink.stopBluetooth();
		// btMac and btState are static, and saleReceiptPrintsOnTheMeter sets btMac and brings
		// btState to 2, so both are reset for the next test.
		TDActivity.btMac = "";
		BluetoothLink.btState = 0;
		service.setParameters2(49, 1, "", 0);
		BravoService.currentState = 1;
	}

	/** Sends a function code and runs the service's 1 s poll until the screen gets a message starting with prefix. */
	private String call(int function, int amount, String prefix) throws InterruptedException {
		// Cleared first so only messages after this function count; the loop does not break, so
		// the last matching message wins.
		screen.clear();
		// An amount of 1250 sent with function 30 reappears on the receipt as 12,50 EUR.
		service.setParameters2(function, 1, "", amount);
		// A one-element array lets the lambda hand its result out, since a lambda can only capture
		// effectively final locals.
		String[] found = new String[1];
		await(() -> {
			synchronized (screen) {
				for (String message : screen) if (message.startsWith(prefix)) found[0] = message;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Fails with the recorded screen messages after 10 s. Each pass sleeps 20 ms and advances the
	 * main looper clock by 100 ms, so a 1 s poll fires within ten passes.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; screen " + screen, System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private void login() throws InterruptedException {
		// The login answer, message 38, must carry the merchant name and code the host was built
		// with.
		assertTrue(call(36, 0, "38 ").startsWith("38 COMERCIO: TAXI 1234\rFUC: 999008881"));
	}

	@Test
	public void saleApprovedPrintsItsReceipt() throws Exception {
		call(30, 1250, "35 ");
		String receipt = call(31, 0, "46 ");

		assertTrue(receipt, receipt.startsWith("46 VENTA\rCOMERCIO: TAXI 1234\r"));
		// Only the first four and last four digits of 4548812049400004 show; the eight between are
		// masked.
		assertTrue(receipt, receipt.contains("TARJETA: 4548********0004 VISA\r"));
		assertTrue(receipt, receipt.contains("IMPORTE: 12,50 EUR\rFIRMA DEL TITULAR\r"));
	}

	/** Job 19 with the meter's printer: the meter's link comes up beside the pinpad's, and the approved sale's receipt prints on the meter. */
	@Test
	public void saleReceiptPrintsOnTheMeter() throws Exception {
		Taximeter meter = new Taximeter();
		// The meter listens on its own MAC beside the pinpad's, and btMac points the service at
		// it.
		ShadowBluetoothStandIn.attach("00:11:22:33:44:66", meter::serve);
		TDActivity.btMac = "00:11:22:33:44:66";
		// With the screen-printer setting off, the receipt goes to the meter instead of message
		// 46.
		TDActivity.setIngenicoPrinter(false);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF); // with the screen on the link makes no new connection
		// Moving to state 6 brings up the meter's link; btState 2 is awaited before the sale.
		service.setParameters2(1, 6, "MANUAL", 0);
		await(() -> BluetoothLink.btState == 2);

		call(30, 2375, "35 ");
		// Sent directly rather than through call(), since the receipt is awaited in the meter's
		// printout, not on the screen; 2375 shows as 23,75 EUR.
		service.setParameters2(31, 1, "", 0);
		await(() -> meter.getPrinted().contains("IMPORTE: 23,75 EUR\r"));
		assertTrue(meter.getPrinted(), meter.getPrinted().startsWith("VENTA\rCOMERCIO: TAXI 1234\r"));
	}

	@Test
	public void saleFromTheOperationsListIsRefunded() throws Exception {
		call(30, 3075, "35 ");
		String list = call(35, 0, "37 ");
		// Counts the '#'-separated pieces of the list in front of the 30,75 EUR entry, less one;
		// split drops a trailing empty piece, so text "37 A#B#30,75 EUR" gives ["37 A", "B"] and
		// index 1.
		int index = list.substring(0, list.indexOf("30,75 EUR")).split("#").length - 1;
		// This static selection tells function 34 which listed operation to refund.
		TDActivity.selectedLorlavanOperation = index;

		call(34, 0, "44 ");
		// The refund's receipt text is checked through getLastCurrency: it starts with DEVOLUCION
		// and carries the sale's 30,75.
		assertTrue(PinPadLorlavan.getLastCurrency(), PinPadLorlavan.getLastCurrency().startsWith("DEVOLUCION\r"));
		assertTrue(PinPadLorlavan.getLastCurrency(), PinPadLorlavan.getLastCurrency().contains("IMPORTE: 30,75 EUR\r"));
	}

	@Test
	public void passwordChangeWithAWrongPasswordIsRefused() throws Exception {
		// clave9 is not the password the host knows, so the change to clave2x is refused with
		// message 54.
		PinPadLorlavan.setPassword("clave9");
		PinPadLorlavan.setNewPassword("clave2x");

		String answer = call(46, 0, "54 ");
		assertTrue(answer, answer.startsWith("54 ERROR ["));
		// The right password is restored and login() is repeated to show the pinpad session still
		// works after the refusal.
		PinPadLorlavan.setPassword("clave1");
		login();
	}

	@Test
	public void saleToSignOpensTheSignatureScreenAndSendsTheSignature() throws Exception {
		TDActivity screen = mainScreen(service);
		// a trip by hand ends: the amounts screen (request 8) takes the fare, and its card button starts the sale
		service.setParameters2(1, 6, "MANUAL", 0);
		service.setParameters2(1, 7, "MANUAL", 0);
		service.setParameters2(1, 8, "MANUAL", 0);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(8, request.requestCode);
		ImportesActivity amounts = Robolectric.buildActivity(ImportesActivity.class, request.intent).setup().get();
		((EditText) amounts.findViewById(R.id.importes_carrera)).setText("20,00");
		amounts.findViewById(R.id.importes_tarjeta).performClick();
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(amounts).getResultIntent());
		// Other started activities are consumed and skipped until FirmaActivity appears.
		ShadowActivity.IntentForResult[] signature = new ShadowActivity.IntentForResult[1];
		await(() -> {
			ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent().getClassName().equals(FirmaActivity.class.getName())) {
				signature[0] = started;
			}
			return signature[0] != null;
		});

		// An 8×8 bitmap is set as the signature before the signature screen returns OK with no
		// data, and the wait ends once PinPadLorlavan reports it sent.
		PinPadLorlavan.setSignatureBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(screen).receiveResult(signature[0].intent, Activity.RESULT_OK, null);
		await(PinPadLorlavan::isSignatureSent);
	}

	/** Jobs 20 and 21: with no merchant data yet, the free screen's card icon asks the pinpad user, logs in and lists the operations. */
	@Test
	public void pinpadIconAsksTheMerchantUserThenListsTheOperations() throws Exception {
		// A sale runs first with the logged-in terminal; then the static terminal is cleared by
		// reflection, so the card icon takes the path that asks for the user.
		call(30, 1800, "35 ");
		ReflectionHelpers.setStaticField(PinPadLorlavan.class, "terminal", null);
		TDActivity screen = mainScreen(service);
		service.setParameters2(1, 6, "MANUAL", 0);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100); // the screen's 500 ms poll redraws the grid for the free state
			ShadowLooper.idleMainLooper();
		}
		GridView grid = screen.findViewById(R.id.gridview);
		// Clicking position 4 of the grid's adapter, the card icon in the free state, should start
		// PinpadConfigActivity for a result.
		grid.getAdapter().getView(4, null, grid).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PinpadConfigActivity.class.getName(), asked.intent.getComponent().getClassName());
		PinpadConfigActivity settings = Robolectric.buildActivity(PinpadConfigActivity.class, asked.intent).setup().get();
		((EditText) settings.findViewById(R.id.editTextUsuarioLorlavan)).setText("taxista");
		((EditText) settings.findViewById(R.id.editTextPasswordLorlavan)).setText("clave1");
		GridView buttons = settings.findViewById(R.id.gridviewokcancel);
		buttons.getAdapter().getView(0, null, buttons).performClick();
		shadowOf(screen).receiveResult(asked.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		await(() -> {
			// getNextStartedActivity consumes one intent each pass, so the loop runs until
			// SubastaActivity is among them.
			Intent started = shadowOf(screen).getNextStartedActivity();
			return started != null && started.getComponent().getClassName().equals(SubastaActivity.class.getName());
		});
	}

	/** The last main screen mainScreen() started. */
	private static org.robolectric.android.controller.ActivityController<TDActivity> mainScreen;

	/** Stops the last main screen mainScreen() started, and its 500 ms poll with it. */
	static void stopMainScreen() {
		// The null check lets tearDown call this when the test never built a screen.
		if (mainScreen != null) mainScreen.pause().stop();
		mainScreen = null;
	}

	/** The main screen, bound to the service as the app binds it. */
	static TDActivity mainScreen(BravoService service) {
		Application app = RuntimeEnvironment.getApplication();
		// The controller is kept in the static field so that stopMainScreen can stop it later.
		TDActivity screen = (mainScreen = Robolectric.buildActivity(TDActivity.class).setup()).get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the splash
		// From here on, binding to BravoService yields this running service's binder instead of a
		// new service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BravoService.class), service.onBind(new Intent()));
		// Cleared so that getNextStartedService below returns the intent startBravoService2 sends.
		shadowOf(app).clearStartedServices();
		ReflectionHelpers.setStaticField(TDActivity.class, "serviceStarted", false); // kept from the last test's screen
		ReflectionHelpers.setStaticField(TDActivity.class, "serviceBound", false);
		screen.startBravoService2();
		service.onBind(shadowOf(app).getNextStartedService()); // the bind intent carries the screen's messenger
		return screen;
	}
}
