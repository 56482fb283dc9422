package es.ralbevio.pagomovil.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import es.ralbevio.standin.PinpadDevice;

import ifac.td.taxi.ShadowBluetoothStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A paired pinpad stand-in on Robolectric's Bluetooth shadows; the service intents the app starts go to
 * the service the manifest resolves them to, which ends once it stops itself; the service's broadcasts are
 * recorded ("END 0", "HOST 3").
 */
public class PinpadBench {
	public static final String SERIAL = "BP50001234";

	public final PinpadDevice pinpad;
	public final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> serviceActions = new ArrayList<>();
	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<PinpadService> service;

	/** appVersion: the pinpad's app version; below 102510 the app offers to update it. */
	public PinpadBench(int appVersion) throws Exception {
		pinpad = new PinpadDevice(SERIAL, appVersion);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(SERIAL);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		ShadowBluetoothStandIn.attach("00:11:22:33:44:55", pinpad::serve);

		IntentFilter filter = new IntentFilter(PinpadService.ACTION_OPERATION_END);
		filter.addAction(PinpadService.ACTION_OPERATION_STATUS);
		filter.addAction(PinpadService.ACTION_MESSAGE_FOR_HOST);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				broadcasts.add(action.substring(action.lastIndexOf('.') + 1) + " "
						+ intent.getIntExtra(PinpadService.EXTRA_OPERATION_STATUS, -1));
			}
		}, filter);
	}

	/** Runs the main looper and delivers the started service intents until done holds. */
	public void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; broadcasts " + broadcasts, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy(); // as Android ends a service that stopped itself
				service = null;
			}
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				assertEquals(PinpadService.class.getName(),
						app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
				if (service == null) service = Robolectric.buildService(PinpadService.class).create();
				service.withIntent(intent).startCommand(0, serviceActions.size());
				serviceActions.add(intent.getAction());
			}
			Thread.sleep(10);
		}
	}

	public void close() {
		if (service != null) service.destroy();
	}
}
