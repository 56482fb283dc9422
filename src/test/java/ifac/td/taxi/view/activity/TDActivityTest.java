package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.StrictMode;
import android.widget.CheckBox;
import android.widget.EditText;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.cybevel.connection.XmppConnectionManager;

import ifac.td.taxi.Networks;
import ifac.td.taxi.R;
import ifac.td.taxi.config.ConfigReader;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.standin.ConfigServer;
import ifac.td.taxi.standin.InvoicingServer;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.invoice.first_step.view.GenerateInvoiceFirstStepActivity;
import ifac.td.taxi.view.invoice.second_step.view.GenerateInvoiceSecondStepActivity;
import ifac.td.taxi.view.map.MapController;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TDActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ConfigServer server;
	private SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
	private ServiceController<BravoService> engine;
	private final Launcher launcher = new Launcher();

	@Before
	public void freshStart() throws Exception {
		TDActivity.initialized = false;
		TDActivity.screenState = 0;
		TDActivity.cardReaderDevice = null;
		TDActivity.exitRequested = false;
		TDActivity.setWarnedDownloadCfg(false);
		ConfigReader.setUpdateRequired(false);
		Networks.connectWifi(); // a network with its type name, as a device has it
		server = new ConfigServer("600111222", "1234").addMeter("TX52-0042", "4321");
		server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		context.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).edit().putString("API_URL", server.getUrl()).commit();
	}

	@After
	public void stopServer() {
		launcher.stop();
		if (engine != null) {
			XmppConnectionManager.getInstance(context).stop();
			engine.destroy();
			BravoService.currentState = 1;
			TDActivity.currentState = 1;
			TDActivity.printer.setWebUpdateEnabled(false);
		}
		server.stop();
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
	}

	/**
	 * The launcher intent opens TDActivity on the splash; 2 s later the state-1 grid stands, and
	 * its exit button (cell 3) reaches the exit branch, which asks for confirmation (screen 1).
	 */
	@Test
	public void launcherShowsSplashThenGridWhoseExitButtonAsksToConfirm() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(TDActivity.class.getName(), info.activityInfo.name);
		launcher.setClassName(context, info.activityInfo.name);

		ActivityController<TDActivity> controller = Robolectric.buildActivity(TDActivity.class, launcher).setup();
		TDActivity activity = controller.get();
		assertNotNull(activity.findViewById(R.id.splashline));
		assertNull(activity.findViewById(R.id.gridview));

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertNotNull(grid);
		assertEquals(R.drawable.off, grid.getAdapter().getItemId(3));

		grid.getAdapter().getView(3, null, grid).performClick();
		assertEquals(1, TDActivity.screenState);
		controller.pause().stop(); // its 500 ms poll ends with it
	}

	/** Job 1: a configured taxi starts: after the splash BravoService is started with the driver and bound, and the poll works. */
	@Test
	public void startUpStartsAndBindsTheEngineAndPolls() throws Exception {
		configuredMainScreen();
		// a new process: the settings come back from the preferences and the downloaded files
		TDActivity.initialized = false;
		TDActivity.cardReaderDevice = null;
		TDActivity.setPhone("");
		TDActivity.setPassword("");
		ServiceController<BravoService> bravo = Robolectric.buildService(BravoService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, BravoService.class), bravo.get().new BravoBinder());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		TDActivity main = startMainScreen();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BravoService.class.getName(), started.getComponent().getClassName());
		assertEquals("600111222", started.getStringExtra("TELEFONO"));
		assertEquals("1234", started.getStringExtra("PASSWORD"));
		bravo.withIntent(started).create().startCommand(0, 1);
		assertSame(bravo.get(), TDActivity.getService());

		// the 500 ms poll starts and binds the engine again after its messages to the screen failed
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		TDActivity.gpsMode = 5;
		for (int i = 0; i < 12 && TDActivity.gpsMode != 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(0, TDActivity.gpsMode);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		XmppConnectionManager.getInstance(context).stop();
		bravo.destroy();
	}

	/** Job 2: menu "config", phone and password, download from the server: the four files and the driver. */
	@Test
	public void configDownloadSavesTheFourFilesAndLogsTheDriverIn() throws Exception {
		configuredMainScreen();
		for (String file : new String[] {"acreditacio.dat", "parametres.dat", "zones.dat", "fitxers.dat"}) {
			assertTrue(file, context.getFileStreamPath(file).length() > 0);
		}
		assertEquals("600111222", TDActivity.getKeyValue());
		assertEquals("1234", TDActivity.getKeyName());
		assertEquals("TX52-0042", TDActivity.btName);
		assertEquals("4321", TDActivity.pinBt);
	}

	/** Job 2: a wrong password is refused by the server: the code's "ERROR" and nothing saved. */
	@Test
	public void configDownloadWithAWrongPasswordShowsTheError() throws Exception {
		TDActivity main = startMainScreen();
		Intent result = launcher.downloadConfig(main, "600111222", "9999");
		assertEquals("0", result.getStringExtra("DESCARGA"));
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		assertFalse(context.getFileStreamPath("acreditacio.dat").exists());
	}

	/** Job 3: menu "bluetooth", discover and pick a meter: the server gives its PIN and the app keeps the device. */
	@Test
	public void pairingTheMeterStoresTheDeviceAndItsPin() throws Exception {
		server.addMeter("TX52-0077", "7777");
		TDActivity main = configuredMainScreen();
		Launcher.selectMenu(main, R.string.bluetooth);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		TaximeterActivity picker = Robolectric.buildActivity(TaximeterActivity.class, request.intent).setup().get();
		BluetoothDevice meter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		shadowOf(meter).setName("TX52-0077");
		Launcher.clickGridButton(picker, R.id.gridviewBT, 1);
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
		ShadowLooper.idleMainLooper();
		ListView devices = (ListView) picker.findViewById(R.id.list);
		devices.performItemClick(null, 0, 0);
		Launcher.clickGridButton(picker, R.id.gridviewBT, 0);

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		for (int i = 0; i < 40 && !"7777".equals(TDActivity.pinBt); i++) {
			Thread.sleep(50);
		}
		assertEquals("7777", TDActivity.pinBt);
		assertEquals("00:11:22:33:44:77", TDActivity.btMac);
		assertEquals("TX52-0077", TDActivity.btName);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		boolean shown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown |= "OK TX52-0077".equals(shadowOf((AlertDialog) dialog).getMessage().toString());
		}
		assertTrue(shown);
	}

	/** Job 4: menu "userconfig": the settings screen's result is applied and saved, the screen mode back to "Siempre" too. */
	@Test
	public void userSettingsResultIsAppliedAndSaved() {
		TDActivity main = startMainScreen();
		TDActivity.setTurnOffScreen(2);
		Launcher.selectMenu(main, R.string.userconfig);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(18, request.requestCode);
		UserConfigActivity settings = Robolectric.buildActivity(UserConfigActivity.class, request.intent).setup().get();
		((CheckBox) settings.findViewById(R.id.usercfg_tts)).setChecked(!TDActivity.isTtsEnabled());
		boolean tts = !TDActivity.isTtsEnabled();
		((Spinner) settings.findViewById(R.id.usercfg_screen)).setSelection(0);
		settings.findViewById(R.id.usercfg_ok).performClick();

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertEquals(tts, TDActivity.isTtsEnabled());
		assertEquals(tts ? 1 : 0, context.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).getInt("TTS", -1));
		assertEquals(0, TDActivity.getPendingCount());
		assertEquals(0, context.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).getInt("TURN_OFF_SCREEN", -1));
	}

	/** Job 5: menu "GPS" shows the GPS information screen. */
	@Test
	public void gpsMenuShowsTheGpsInformation() {
		TDActivity main = startMainScreen();
		Launcher.selectMenu(main, R.string.GPS);
		assertEquals(11, TDActivity.screenState);
		assertEquals(main.getString(R.string.strGPSExterno) + "*", text(main, R.id.text1okcancel));
		assertTrue(text(main, R.id.text2okcancel).contains(main.getString(R.string.strGPSSatelites) + " 00 [00]"));
	}

	/** Job 6: menu "about" shows the version and the paired meter. */
	@Test
	public void aboutMenuShowsTheVersion() throws Exception {
		TDActivity main = startMainScreen();
		TDActivity.btName = "TX52-0042";
		TDActivity.pinBt = "4321";
		Launcher.selectMenu(main, R.string.about);
		assertEquals(16, TDActivity.screenState);
		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		assertTrue(text(main, R.id.text1okcancel).startsWith(main.getString(R.string.app_name) + "\nV  " + version));
		assertEquals("\nTX52-0042 [4321] \n", text(main, R.id.text2okcancel)); // the paired meter
	}

	/** Job 7: menu "exit", then OK: settings saved, the engine stopped and the app finishes. */
	@Test
	public void exitAfterConfirmationFinishesTheApp() {
		TDActivity main = startMainScreen();
		Launcher.selectMenu(main, R.string.exit);
		assertEquals(main.getString(R.string.confirmarApagado), text(main, R.id.text1okcancel));
		Launcher.clickGridButton(main, R.id.gridviewokcancel, 0);
		assertTrue(main.isFinishing());
		assertTrue(TDActivity.exitRequested);
		TDActivity.exitRequested = false;
	}

	/** Job 8: once the downloaded TD.apk is the installed version, the start deletes it. */
	@Test
	public void startDeletesTheDownloadedApkOnceInstalled() throws Exception {
		File apk = TDActivity.getApkFile();
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] {'P', 'K'});
		PackageInfo archive = new PackageInfo();
		archive.packageName = context.getPackageName();
		archive.versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		shadowOf(context.getPackageManager()).setPackageArchiveInfo(TDActivity.getApkPath(), archive);
		startMainScreen();
		assertFalse(apk.exists());
	}

	/** Job 1: after an update the start asks for the configuration again; the centre's last fiscal sequence records the new version. */
	@Test
	public void updatedAppAsksForTheConfigurationUntilTheNewVersionIsRecorded() throws Exception {
		context.getSharedPreferences("tdconfig", Context.MODE_PRIVATE).edit().putString("LAST_VERSION_CODE", "070").commit();
		startMainScreen();
		assertTrue(new ConfigReader().hasPendingReads());

		FiscalState.processSequenceAck("SQ12#5");
		assertEquals(TDActivity.bravoCfgDefault, TDActivity.lastVersionCode);
	}

	/** Job 8: a downloaded TD.apk newer than the installed version is handed to the package installer at the start, by an intent Android lets leave the app. */
	@Test
	public void startHandsANewerDownloadedApkToTheInstaller() throws Exception {
		File apk = TDActivity.getApkFile();
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] {'P', 'K'});
		PackageInfo archive = new PackageInfo();
		archive.packageName = context.getPackageName();
		archive.versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + 1;
		shadowOf(context.getPackageManager()).setPackageArchiveInfo(TDActivity.getApkPath(), archive);
		Intent install = shadowOf(startMainScreen()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// Android's check on an intent that leaves the app, armed for file addresses from target 24 on
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		try {
			if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
				ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
			}
			ReflectionHelpers.callInstanceMethod(install, "prepareToLeaveProcess", ReflectionHelpers.ClassParameter.from(Context.class, context));
		} finally {
			StrictMode.setVmPolicy(policy);
		}
	}

	/** Job 11: free without central, the grid's "to occupied" button (cell 0) starts a trip by hand (F1 7 "MANUAL"). */
	@Test
	public void toOccupiedButtonStartsAManualTrip() throws Exception {
		TDActivity main = mainScreenWithEngine();
		TDActivity.printer.setWebUpdateEnabled(true); // "ServiciosConcertados": trips by hand allowed online
		engine.get().setParameters2(1, 6, "MANUAL", 0);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100); // the screen's 500 ms poll redraws the grid for the new state
			ShadowLooper.idleMainLooper();
		}
		Launcher.clickGridButton(main, R.id.gridview, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(7, BravoService.currentState);
	}

	/** Job 12: paying a manual trip opens the amounts screen (request 8); its cash result sets the fare and ends the trip. */
	@Test
	public void amountsScreenCashResultReachesTheEngine() throws Exception {
		TDActivity main = mainScreenWithEngine();
		engine.get().setParameters2(1, 6, "MANUAL", 0);
		engine.get().setParameters2(1, 7, "MANUAL", 0);
		engine.get().setParameters2(1, 8, "MANUAL", 0);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(8, request.requestCode);
		ImportesActivity amounts = Robolectric.buildActivity(ImportesActivity.class, request.intent).setup().get();
		((EditText) amounts.findViewById(R.id.importes_carrera)).setText("9,00");
		amounts.findViewById(R.id.importes_contado).performClick();

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(amounts).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(900, BravoService.meterAmount);
		assertEquals(6, BravoService.currentState);
	}

	/** Job 12: with the main screen stopped the amounts request waits; the engine's one-second timer settles it after the configured time. */
	@Test
	public void amountsRequestWhileStoppedIsSettledAfterItsTimeout() throws Exception {
		mainScreenWithEngine();
		engine.get().setParameters2(1, 6, "MANUAL", 0);
		engine.get().setParameters2(1, 7, "MANUAL", 0);
		ShadowLooper.idleMainLooper();
		launcher.screen.pause().stop();
		engine.get().setParameters2(1, 8, "MANUAL", 0);
		for (int i = 0; i < 70 && BravoService.currentState != 6; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals(6, BravoService.currentState);
	}

	/**
	 * Job 40: with invoices in the configuration, the ticket screen (14) of a finished cash trip offers
	 * "generate invoice"; a NIF the invoicing server holds passes the first step and the invoice is posted.
	 */
	@Test
	public void ticketScreenInvoiceIsPostedForAHeldNif() throws Exception {
		InvoicingServer invoicing = new InvoicingServer("600111222", "1234")
				.addTaxpayer("A08765432", "Autocares Lluch SA", "Via Augusta 12", "admin@lluch.example");
		server.setInvoicingUrl(invoicing.start());
		TDActivity main = configuredMainScreen();
		new MapController().setBounds(0, 1130, 0, 0, 0, 0); // the engine's end of a cash trip (finServicio)
		Trip trip = new Trip();
		trip.driverName = BravoService.getDriverNumber();
		trip.driverId = ReflectionHelpers.getStaticField(TDActivity.class, "driverCode");
		trip.ticketBuffer = "TOTAL 11,30";
		trip.b();
		BravoService.pendingDestination = trip.ticketBuffer;
		ReflectionHelpers.callInstanceMethod(main, "loadTicketFromService", ReflectionHelpers.ClassParameter.from(boolean.class, false));
		assertEquals(14, TDActivity.screenState);
		Launcher.clickGridButton(main, R.id.gridviewokcancel, 2);
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(GenerateInvoiceFirstStepActivity.class.getName(), first.getComponent().getClassName());

		shadowOf(main).clearNextStartedActivities();
		Activity nif = Robolectric.buildActivity(GenerateInvoiceFirstStepActivity.class, first).setup().get();
		((EditText) nif.findViewById(R.id.edt_nif)).setText("A08765432");
		Launcher.clickGridButton(nif, R.id.buttons_grid_view, 0);
		for (int i = 0; i < 200 && shadowOf(nif).peekNextStartedActivity() == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		Activity form = Robolectric.buildActivity(GenerateInvoiceSecondStepActivity.class, shadowOf(nif).getNextStartedActivity()).setup().get();
		Launcher.clickGridButton(form, R.id.buttons_grid_view, 0);
		for (int i = 0; i < 200 && invoicing.invoices().isEmpty(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		invoicing.stop();
		assertEquals("A08765432", invoicing.invoices().get(0).getAsJsonObject("fields").get("nif").getAsString());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private TDActivity configuredMainScreen() throws InterruptedException {
		return launcher.configured("600111222", "1234");
	}

	/** The configured main screen, bound to the engine it started. */
	private TDActivity mainScreenWithEngine() throws Exception {
		configuredMainScreen();
		TDActivity main = launcher.restartWithEngine();
		engine = launcher.engine;
		return main;
	}

	private TDActivity startMainScreen() {
		return launcher.start();
	}
}
