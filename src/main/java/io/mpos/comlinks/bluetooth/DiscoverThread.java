/*
 * Chooses a Bluetooth accessory and starts connecting to it. On start it takes the adapter's
 * bonded devices and drops those the connector's helper rejects. It sorts the rest best-first and
 * stores them in the connector's pending list, then connects to the head of that list. If nothing
 * qualifies, it starts adapter discovery instead. Broadcasts from that discovery reach the
 * receiver registered in the constructor, which sends matching found devices to connectTo. When
 * discovery finishes, the receiver reports ACCESSORY_NOT_FOUND. Call unregisterReceivers when done
 * with the instance.
 */
package io.mpos.comlinks.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.util.ArrayList;
import java.util.List;

class DiscoverThread extends Thread {

	final BluetoothConnectionManager connector;

	/**
	 * One receiver instance serves both registrations and tells them apart by the intent action.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				onDiscoveryFinished();
			}
		}
	};

	public DiscoverThread(BluetoothConnectionManager connector) {
		this.connector = connector;
		registerReceivers();
	}
	
	final void onDeviceFound(BluetoothDevice device) {
		Log.d("BluetoothDoctor", "device discovered=" + connector.helper.describeDevice(device));
		// getMatchingDevice returns the same device when it passes the filters and null otherwise,
		// so this null check is the filter test.
		final BluetoothDevice matchingDevice = connector.helper.getMatchingDevice(device);
		if (matchingDevice != null) {
			connector.connectTo(device, false);
		} else {
			Log.i("BluetoothDoctor", "protocol NEPTUNE: discovered not matching device: " + connector.helper.describeDevice(device));
		}
	}
	
	final void onDiscoveryFinished() {
		Log.d("BluetoothDoctor", "discoveryFinished");
		// Sent whenever the discovery-finished broadcast arrives, whether or not devices were
		// found during that discovery.
		connector.notifyError(new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "No Bluetooth devices found."));
	}
	
	public void unregisterReceivers() {
		connector.context.unregisterReceiver(receiver);
	}

	@Override
	public void run() {
	}

	@Override
	public synchronized void start() {
		super.start();
		// run is empty, so discover executes on the thread that calls start, not on the new
		// thread.
		discover();
	}
	
	void discover() {
		Log.d("BluetoothDoctor", "DiscoverThread#discover");
		
		// get a list of all paired devices
		BluetoothDevice deviceToConnection = null;
		List<BluetoothDevice> candidateList = new ArrayList<BluetoothDevice>(connector.adapter.getBondedDevices());
		// use all matching devices
		connector.helper.removeNonMatching(candidateList);
		// sort by score
		connector.helper.sortDevices(candidateList);
		// The pending list is replaced, not merged, and holds the candidates best-first; the
		// connector keeps whatever is left after the head is removed below.
		connector.pendingDevices.clear();
		connector.pendingDevices.addAll(candidateList);

		Log.t("BluetoothDoctor", "paired devices=" + connector.pendingDevices);

		if (connector.pendingDevices.size() > 0) {
			deviceToConnection = (BluetoothDevice) connector.pendingDevices.remove(0);
		}
		
		if (deviceToConnection == null) {
			Log.d("BluetoothDoctor", "No suitable device found. Start discovery.");
			// startDiscovery returns at once; results arrive later through the receiver's
			// ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts.
			connector.adapter.startDiscovery();
		} else {
			connector.connectTo(deviceToConnection, false);
		}
	}

	// -- Internal helpers:
	
	void registerReceivers() {
		Log.d("BluetoothDoctor", "registerReceivers");
		
		// Each action gets its own filter and its own registerReceiver call on the connector's
		// context.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        connector.context.registerReceiver(receiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        connector.context.registerReceiver(receiver, filter);
	}
}
