package ifac.td.taxi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.concurrent.TimeUnit;

import ifac.td.taxi.R;
import ifac.td.taxi.config.ConfigReader;
import ifac.td.taxi.service.BravoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: the app as its user starts it, from the launcher, past the splash; the menu and the button grids. */
class Launcher {

	final Context context = RuntimeEnvironment.getApplication();
	ActivityController<TDActivity> screen;
	ServiceController<BravoService> engine;

	/** The launcher intent opens the main screen; the 2 s splash passes. A screen started before stops, as with a new process. */
	TDActivity start() {
		stop();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, TDActivity.class);
		screen = Robolectric.buildActivity(TDActivity.class, launcher).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return screen.get();
	}

	/** The main screen stops: its 500 ms poll ends with it. */
	void stop() {
		if (screen != null) {
			screen.pause().stop();
			screen = null;
		}
	}

	/** Menu "Configuración", phone and password, download: the configuration screen's result. */
	Intent downloadConfig(TDActivity main, String phone, String password) throws InterruptedException {
		selectMenu(main, R.string.config);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, request.intent).setup().get();
		((EditText) config.findViewById(R.id.editTextTelefono)).setText(phone);
		((EditText) config.findViewById(R.id.editTextPassword)).setText(password);
		clickGridButton(config, R.id.gridviewokcancel, 0);
		for (int i = 0; i < 200 && !config.isFinishing(); i++) {
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper();
		return shadowOf(config).getResultIntent();
	}

	/** The configuration downloaded and taken by the main screen. */
	TDActivity configured(String phone, String password) throws InterruptedException {
		// a fresh install
		TDActivity.initialized = false;
		TDActivity.screenState = 0;
		TDActivity.cardReaderDevice = null;
		ReflectionHelpers.setStaticField(TDActivity.class, "dispatchReceived", false);
		TDActivity.setWarnedDownloadCfg(false);
		ConfigReader.setUpdateRequired(false);
		TDActivity main = start();
		Intent result = downloadConfig(main, phone, password);
		assertEquals("1", result.getStringExtra("DESCARGA"));
		shadowOf(main).receiveResult(new Intent(main, ConfigActivity.class), Activity.RESULT_OK, result);
		return main;
	}

	/** The app started again, as a new process, now configured: the main screen starts and binds the engine. */
	TDActivity restartWithEngine() {
		TDActivity.initialized = false;
		TDActivity.screenState = 0;
		TDActivity.dispatchMessage = ""; // a message the last process kept and did not show yet
		TDActivity.cardReaderDevice = null;
		ReflectionHelpers.setStaticField(TDActivity.class, "dispatchReceived", false);
		ReflectionHelpers.setStaticField(TDActivity.class, "serviceStarted", false);
		ReflectionHelpers.setStaticField(TDActivity.class, "serviceBound", false);
		engine = Robolectric.buildService(BravoService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, BravoService.class), engine.get().new BravoBinder());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		TDActivity main = start();
		// the screen starts the engine after its splash, or at the latest with its 500 ms poll
		Intent start = null;
		for (int i = 0; i < 100 && start == null; i++) {
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				if (started.getComponent().getClassName().equals(BravoService.class.getName())) {
					start = started;
				}
			}
			if (start == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				ShadowLooper.idleMainLooper();
			}
		}
		engine.withIntent(start).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The cell of that grid showing that drawable now, or -1. */
	static int cell(Activity screen, int grid, int drawable) {
		GridView cells = (GridView) screen.findViewById(grid);
		for (int i = 0; cells != null && i < cells.getAdapter().getCount(); i++) {
			if (cells.getAdapter().getItemId(i) == drawable) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the grid shows that drawable now. */
	static boolean showsButton(TDActivity main, int drawable) {
		return cell(main, R.id.gridview, drawable) >= 0;
	}

	/** Runs the main looper until the screen starts an activity of that class. */
	static Intent started(Activity screen, Class<? extends Activity> screenClass) throws Exception {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
				if (started.getComponent() != null && started.getComponent().getClassName().equals(screenClass.getName())) {
					return started;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Waits for the screen's 500 ms poll to draw that label in the grid cell. */
	static void awaitLabel(TDActivity main, int position, String label) throws InterruptedException {
		String shown = null;
		for (int tries = 0; tries < 30 && !label.equals(shown); tries++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			GridView grid = (GridView) main.findViewById(R.id.gridview);
			shown = grid == null ? null : ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
		}
		assertEquals(label, shown);
	}

	/** The grid cell showing that drawable, once the screen's 500 ms poll has redrawn the grid. */
	static int gridPosition(TDActivity main, int drawable) throws InterruptedException {
		for (int tries = 0; tries < 30; tries++) {
			int cell = cell(main, R.id.gridview, drawable);
			if (cell >= 0) {
				return cell;
			}
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("no button " + drawable + " on screen " + TDActivity.screenState + ", state " + TDActivity.currentState + "/" + BravoService.currentState);
	}

	static void clickGridButton(Activity activity, int grid, int position) {
		GridView buttons = (GridView) activity.findViewById(grid);
		buttons.getAdapter().getView(position, null, buttons).performClick();
	}

	static void selectMenu(TDActivity main, int title) {
		Menu menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(main.getString(title))) {
				main.onOptionsItemSelected(menu.getItem(i));
			}
		}
	}
}
