package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.cybevel.comm.CybevelManager;
import com.td.taxi.DebugLog;
import com.td.taxi.RemoteLog;
import ifac.td.taxi.R;
import ifac.td.taxi.config.ConfigReader;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.service.BravoService;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TDActivity extends Activity implements View.OnClickListener {
	public static final int REQUEST_CODE_SETTINGS = 41;
	public static final int CODE_TURN_OFF_SCREEN = 42;
	public static final int REQUEST_CODE_TAXIMETER = 3;
	public static final String LIGHT_ON_KEY = "LIGHT_ON";
	public static final int CODE_18 = 18;
	public static final int REQUEST_CODE_20 = 20;
	public static final int REQUEST_CODE_26 = 26;
	public static final String TICKET_PREFIX = "SUMMARY_TICKET_";
	public static final String TAG_DEBIT = "(D)";
	public static final String TAG_MANUAL = "(M)";
	public static final int REQUEST_CODE_11 = 11;
	public static final int MSG_STOP_CHECK = 16;
	public static final int REQUEST_CODE_17 = 17;
	public static final int REQUEST_CODE_18 = 18;

	// Dialogs
	public static final int DIALOG_CONFIRM_CLOSE = 2;
	public static final int DIALOG_NONE = 0;

	public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
	public static Context appContext;
	public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
	private static final int id = 10070;
	public static final int CODE_TTS = 1;
	public static final int CODE_FOURTH_STEP = 4;
	private static String TAG = "TDActivity";
	public static String BUILD_DATE = "2017-09-12";
	public static int counter = 0;
	public static int maxValue = 99;
	public static int[] slotValues = new int[8];
	public static String appVersionLabel = "";
	public static String lastMessage = "";
	public static String bravoCfgDefault = "000";
	public static String lastVersionCode = "000";
	public static boolean hqEnabled = true;
	public static boolean isHtc = false;
	public static boolean isGalaxyTab2 = true;
	public static boolean isSamsungSmTab = false;
	public static boolean autoPrint = true;
	public static boolean isLargeTablet = true;
	public static int referenceValue = 800;
	public static String deviceManufacturer = "";
	public static String deviceModel = "";
	private static String deviceProduct = "";
	public static String androidRelease = "";
	public static String operatorName = "";
	public static int pendingReceiptCount = 0;
	public static CharSequence displayText = "";
	public static boolean btSettingsOpen = false;
	public static boolean btConnectPending = false;
	public static String btMac = "";
	public static String btName = "";
	private static String btGpsMode = "1";
	private static boolean serviceBound = false;
	public static int currentState = 1;
	public static String displayLabel = "";
	public static boolean initialized = false;
	private static boolean exitRequested = false;

	// Flags
	private static boolean stopped = true;
	private static boolean ingenicoPresent = false;
	private static Menu optionsMenu = null;
	private static int currentLayoutId = -1;
	private boolean firstRun2;

	// Timers
	private Timer pollTimer = null;
	private TimerTask pollTask = null;
	private Handler pollHandler = null;
	private int pollCount = 0;

	Runnable uiUpdater = TDActivityRunnable.create(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initShiftPasswordManager();

		appVersionLabel = getAppVersionText(true, true, true);
		lastMessage = getAppVersionText(true, true, false);

		bravoCfgDefault = loadVersionInfo();

		appContext = this;

		firstRun2 = false;

		initHandler();

		if (!initialized) {

			setModeCode("D");

			showLayout(R.layout.splash);

			initSplash();

			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					restorePreferences2();
					if (DebugLog.isDebugEnabled()
							|| DebugLog.isTagEnabled(FiscalState.COUNTRY)) {
						RemoteLog.init(getString(R.string.logfile),
								getString(R.string.oldlogfile));
					}

					// A configuration number below 71 discards parametres.dat and flags that the
					// configuration must be downloaded again.
					if (parseNumber(bravoCfgDefault) < 71) {
						deleteLocalFile("parametres.dat");
						setPendingWarningDownloadCfg(true);
					}

					if (getImporteDifference() > 0) {
						int nLastCode = parseNumber(lastVersionCode);

						// This only applies when a previous code was recorded (positive) and is
						// lower than the current one. For example, a stored 70 against a current
						// 72 forces a config update.
						if (nLastCode > 0 && nLastCode < parseNumber(bravoCfgDefault)) {
							ConfigReader.setUpdateRequired(true);
							DebugLog.debug(TAG, "nLastCode=" + nLastCode);
							setPendingWarningDownloadCfg(true);
						}
						deleteCrashLog();
					}

					DebugLog.debug(FiscalState.COUNTRY, "Iniciando... "
							+ appVersionLabel);

					ingenicoPresent = isIngenicoInstalled();

					DebugLog.debug(TAG, "mIngenicoAppPresent="
							+ (ingenicoPresent ? 1 : 0));

					// Build fields may be null. They are normalised to "" so the contains() checks
					// below cannot throw.
					deviceManufacturer = android.os.Build.MANUFACTURER;
					if (deviceManufacturer == null)
						deviceManufacturer = "";
					deviceModel = android.os.Build.MODEL;
					if (deviceModel == null)
						deviceModel = "";
					deviceProduct = android.os.Build.PRODUCT;
					if (deviceProduct == null)
						deviceProduct = "";
					androidRelease = android.os.Build.VERSION.RELEASE;
					if (androidRelease == null)
						androidRelease = "";

					DebugLog.debug(FiscalState.COUNTRY, "Manufacturer="
							+ deviceManufacturer + " Model=" + deviceModel + " "
							+ deviceProduct + " Android=" + androidRelease);

					isHtc = (!deviceManufacturer.contains("HTC")) ? false
							: true;
					isGalaxyTab2 = (!(deviceManufacturer.contains("samsung") && (deviceModel
							.contains("P3100") || deviceModel.contains("P3200")
							|| deviceModel.contains("P3110") || deviceModel
								.contains("P3210")))) ? false : true;

					// The Tab2 and SM-T flags are mutually exclusive; a Tab2 match skips the SM-T
					// check.
					if (isGalaxyTab2)
						isSamsungSmTab = false;
					else
						isSamsungSmTab = (!(deviceManufacturer.contains("samsung") && (deviceModel
								.contains("SM-T211") || deviceModel
								.contains("SM-T210") || deviceModel
								.contains("SM-T310") || deviceModel
								.contains("SM-T311")))) ? false : true;

					autoPrint = isLargeScreen(5.75);
					isLargeTablet = isLargeScreen(8.5);

					// These Samsung models force autoPrint on whatever the 5.75 screen-size test
					// returned.
					if (isGalaxyTab2 || isSamsungSmTab)
						autoPrint = true;

					if (DebugLog.isDebugEnabled()) {
						DebugLog.debug(TAG, "HTC="
								+ (isHtc ? "true" : "false") + " Tab2="
								+ (isGalaxyTab2 ? "true" : "false") + " tablet="
								+ (autoPrint ? 1 : 0));
						DebugLog.debug(TAG, "density="
								+ getScreenInfo(getAppContext()));
					}

					TelephonyManager tManager2 = (TelephonyManager) getApplicationContext()
							.getSystemService(TELEPHONY_SERVICE);

					operatorName = tManager2.getNetworkOperatorName();

					appInit2();

					showPrinterMessage();
				}
			};

			// Startup work is delayed 2000 ms on the main looper so the splash layout is drawn
			// first. It still runs on the UI thread, so long steps inside it block the screen.
			Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(myRunnable, 2000L); // Tiempo en milisegundos

			// This is set before the delayed runnable runs, so an activity re-created within those
			// 2 s takes the else branch and calls appInit2() without the device setup above.
			initialized = true;

		} else {

			closeImportesActivity();
			DebugLog.debug(TAG, "iniciado==true");
			appInit2();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		menu.add(1, 0, 0, getString(R.string.config));
		menu.add(1, 0, 0, getString(R.string.bluetooth));
		menu.add(2, 0, 0, getString(R.string.GPS));
		menu.add(2, 0, 0, getString(R.string.userconfig));
		menu.add(2, 0, 0, getString(R.string.about));
		menu.add(1, 0, 0, getString(R.string.exit));
		updateMenuItems();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		DebugLog.debug(TAG, "onDestroy");
		// All pending callbacks are dropped so none runs against the destroyed activity.
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		setForeground(false);
		CybevelManager.getInstance(appContext).release();
		releaseResources();
		optionsMenu = null;
		super.onDestroy();
		// The process is ended only after super.onDestroy() when exit was requested, so normal
		// lifecycle teardown finishes first.
		if (exitRequested) {
			DebugLog.debug(TAG, "exiting...");
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes BACK while BravoService reports it locked, so the activity is
		// not closed.
		return keyCode == KeyEvent.KEYCODE_BACK && BravoService.isBackLocked() ? true
				: super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item has id 0, so items are told apart by title only. The config, bluetooth, GPS,
		// userconfig, about and exit strings must stay distinct.
		String title = item.toString();
		if (getString(R.string.userconfig).equals(title)) {
			showUserConfig();
		} else if (getString(R.string.config).equals(title)) {
			// Config and exit are only reachable in state 1. Any other state shows the
			// strBluetoothConectado message instead.
			if (currentState != 1) {
				showMessage(getString(R.string.strBluetoothConectado));
			} else {
				openConfig();
			}
		} else if (getString(R.string.bluetooth).equals(title)) {
			if (!checkPrerequisites()) {
				openConfig();
			} else if (currentState != 1) {
				showMessage(getString(R.string.strBluetoothConectado));
			} else if (BravoService.isBluetoothConnected()) {
				showMessage(getString(R.string.strBluetoothConectado));
			} else {
				Intent intent = new Intent(this, TaximeterActivity.class);
				intent.putExtra("BTNAME", btName);
				intent.putExtra("BTMAC", btMac);
				intent.putExtra("GPS_EXTERNO", btGpsMode);
				startActivityForResult(intent, REQUEST_CODE_TAXIMETER);
			}
		} else if (getString(R.string.GPS).equals(title)) {
			showGpsInfo();
		} else if (getString(R.string.about).equals(title)) {
			showAbout();
		} else if (getString(R.string.exit).equals(title)) {
			if (currentState != 1) {
				showMessage(getString(R.string.strBluetoothConectado));
			} else {
				confirmExit();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		DebugLog.debug(TAG, "onPause");
		setForeground(false);
		super.onPause();
	}

	@Override
	public void onRestart() {
		DebugLog.debug(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		DebugLog.debug(TAG, "onResume");
		setForeground(true);
		super.onResume();
		refreshScreen();
		if (serviceBound) {
			reconnectService();
			updateStatusIcons();
		} else if (checkPrerequisites()) {
			DebugLog.debug(TAG, "onStart--->startBravoService");
			startBravoService();
			updateStatusIcons();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void showMenuFromBottomBar(View v) {
		if (v != null) {
			int mId = v.getId();
			DebugLog.debug(TAG, "showMenuFromBottomBar=" + mId);
			if (mId == R.id.layoutBottom) {
				if (checkPrerequisites())
					openOptionsMenu();
			}
		}
	}

	// Opens the menu a second time while reporting a large screen layout,
	// so that it can be shown on screens bigger than that
	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
		Configuration config = getResources().getConfiguration();
		// Screen layouts above large report the size as large for a second call. config is the
		// live Resources configuration, so the original value is restored right after to keep it
		// from leaking into the rest of the activity.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	// Sets the layout and keeps the screen on according to the configured mode
	void showLayout(int layoutId) {
		setContentView(layoutId);
		// Mode 0 always keeps the screen on, 2 never does, and 1 keeps it on except on the main
		// layout. Any other value leaves the window flag as it was.
		if (getScreenOnMode() == 0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (getScreenOnMode() == 2) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (getScreenOnMode() == 1) {
			if (layoutId == R.layout.main) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		currentLayoutId = layoutId;
	}

	@Override
	public void onStart() {
		stopped = false;
		DebugLog.debug(TAG, "onStart");
		super.onStart();
		setHqFlag(false);
		// A cancelled java.util.Timer cannot be scheduled again. onStop nulls it so each start
		// creates a fresh one.
		if (pollTimer == null) {
			pollTimer = new Timer();
			pollCount = 0;
		}
		if (pollHandler == null) {
			pollHandler = new Handler();
		}
		// The timer thread cannot touch views. Every 500 ms, after a 500 ms delay, it posts to the
		// UI-thread handler, which runs uiUpdater on the UI thread.
		pollTask = new TimerTask() {
			@Override
			public void run() {
				// onStop nulls pollHandler. A tick that fires after that does nothing.
				if (pollHandler != null) {
					try {
						pollHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									TDActivity.this.runOnUiThread(uiUpdater);
								} catch (Exception bp) {
									DebugLog
											.error(
													TAG,
													"Crash NullPointerException in runOnUiThread ");
									bp.printStackTrace();
								}
							}
						});
					} catch (NullPointerException p) {
						DebugLog.error(TAG,
								"Crash NullPointerException myHandler is null");
						p.printStackTrace();
					}
				}
			}
		};

		if (pollTimer != null && pollTask != null) {
			pollTimer.schedule(pollTask, 500L, 500L);
		}

	}

	@Override
	public void onStop() {
		stopped = true;
		DebugLog.debug(TAG, "onStop");
		// The timer is stopped before pending handler messages are removed, so no new post can
		// arrive after the queue is cleared.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			try {
				pollTask.cancel();
				pollTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pollHandler != null) {
			try {
				pollHandler.removeCallbacksAndMessages(null);
				pollHandler = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setForeground(false);
		super.onStop();
	}

	/**
	 * Writes a text crash report to Downloads, then hands the exception to the handler that was
	 * installed before this one.
	 */
	public class CrashHandler implements Thread.UncaughtExceptionHandler {

		private Activity activity = null;

		// the UncaughtException handler
		private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		public CrashHandler(Activity app) {
			this.activity = app;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		public String getCrashLogPath() {
			final String downloadPath = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

			return downloadPath + "/SmartTD_crashLog.txt";
		}

		@Override
		public void uncaughtException(Thread thread, Throwable exception) {
			// If the package lookup fails, the report shows "null" as the version.
			String appVersion = null;
			try {
				appVersion = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			String result = "--------- SmartTD CRASH ---------\n" + "\n";
			result += "Crash time: " + BravoService.getTimestamp() + "\n";
			result += "AppVersion: " + appVersion + "\n";

			StackTraceElement[] elements = exception.getStackTrace();
			String threadInfo = thread.toString();

			result += exception.toString() + "\n\n";

			result += "--------- Stack trace ---------\n\n";
			result += threadInfo;
			for (StackTraceElement s : elements) {
				result += "    " + s.toString() + "\n";
			}

			result += "-------------------------------\n\n";

			// Append the cause, if any
			result += "--------- Cause ---------\n\n";
			// Only the first level of cause is written; deeper causes are left out.
			Throwable cause = exception.getCause();
			if (cause != null) {
				result += cause.toString() + "\n\n";
				elements = cause.getStackTrace();
				for (StackTraceElement s : elements) {
					result += "    " + s.toString() + "\n";
				}
			}
			result += "-------------------------------\n\n";

			DebugLog.error(TAG, result);

			final String downloadPath = getCrashLogPath();

			try {
				// The stream is opened without append, so each crash overwrites the previous
				// report. Write failures are only printed and do not stop the chaining below.
				FileOutputStream trace = new FileOutputStream(downloadPath);
				// getBytes() uses the platform default charset.
				byte[] data = result.getBytes();
				trace.write(data, 0, data.length);
				trace.flush();
				trace.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Chaining keeps the platform's normal crash handling, so the process still terminates
			// as usual.
			defaultHandler.uncaughtException(thread, exception);

		}

	}

}
