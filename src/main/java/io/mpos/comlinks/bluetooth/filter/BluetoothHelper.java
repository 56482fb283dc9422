/*
 * Supports device choice and socket setup. It remembers the last connected address in the default
 * shared preferences and delegates filtering and scoring to BluetoothFilteringHelper. It also
 * opens RFCOMM sockets for the Serial Port Profile UUID. The stored address is read once, at
 * construction. saveLastDeviceAddress writes only to preferences and leaves lastUsedAddress as it
 * was, so a newly saved address affects sorting only in a later instance.
 */
package io.mpos.comlinks.bluetooth.filter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.mpos.shared.helper.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BluetoothHelper {
	/**
	 * Standard Bluetooth Serial Port Profile UUID, used both for socket lookup and as a match in
	 * UUID checks.
	 */
	public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	private static final String KEY_LAST_BLUETOOTH_DEVICE = "MPOS:BH:LBD";
	
	private String lastUsedAddress;
	private SharedPreferences preferences;
	/**
	 * Package-private so DeviceScoreComparator can reach scoreDevice through this helper.
	 */
	BluetoothFilteringHelper filteringHelper;
	
	public BluetoothHelper(Context context, BluetoothFilteringHelper filteringHelper) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when no address has been saved yet; then no device gets the last-device bonus.
		this.lastUsedAddress = preferences.getString(KEY_LAST_BLUETOOTH_DEVICE, null);
		this.filteringHelper = filteringHelper;
	}
	
	public String describeDevice(BluetoothDevice device) {
		return String.format("[%s] %s", new Object[] { device.getAddress(), device.getName() });
	}
	
	public void saveLastDeviceAddress(String address) {
		// A null address is ignored and the previous value stays; apply persists asynchronously.
		if (address != null)
			preferences.edit().putString(KEY_LAST_BLUETOOTH_DEVICE, address).apply();
	}
	
	public void removeNonMatching(List list) {
		// Removal goes through the iterator so the list can shrink while being walked; every
		// element must be a BluetoothDevice or the cast throws.
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			BluetoothDevice device = (BluetoothDevice) iterator.next();
			
			if (!filteringHelper.matchesFilters(device)) {
				iterator.remove();
			}
		}
	}
	
	public BluetoothSocket connectSocket(BluetoothDevice bluetoothDevice) throws IOException {
		BluetoothSocket bluetoothSocket = null;

        // First attempt: a secure RFCOMM socket resolved through the service record lookup.
        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(serialPortUuid);
        try {
            bluetoothSocket.connect();
            Log.t("BluetoothHelper", "connected using normal API socket");
        } catch (Exception e) {
            // In case of needing the hidden socket
            closeQuietly(bluetoothSocket);
            try {
                bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(serialPortUuid);
                // Fallback calls the device's createRfcommSocket(int) by reflection to open RFCOMM
                // channel 1 directly, without the service record lookup.
                Method method = bluetoothSocket.getRemoteDevice().getClass().getMethod("createRfcommSocket", Integer.TYPE);
                BluetoothSocket insecureSocket = bluetoothSocket;
                bluetoothSocket = (BluetoothSocket) method.invoke(insecureSocket.getRemoteDevice(), 1);
                // The insecure socket only served to reach the remote device; it is never
                // connected and is closed here.
                closeQuietly(insecureSocket);
                // An IOException from this connect closes the socket and propagates.
                try {
                    bluetoothSocket.connect();
                } catch (IOException connectException) {
                    closeQuietly(bluetoothSocket);
                    throw connectException;
                }
                Log.t("BluetoothHelper", "connected using fallback socket");
            } catch (InvocationTargetException invocationTargetException) {
                Log.w("BluetoothHelper",
                        "fallback connection failed: "
                                + invocationTargetException.getLocalizedMessage(),
                        invocationTargetException);
                closeQuietly(bluetoothSocket);
                throw new IOException("fallback connection failed", invocationTargetException);
            } catch (NoSuchMethodException noSuchMethodException) {
                Log.w("BluetoothHelper",
                        "fallback connection failed: "
                                + noSuchMethodException.getLocalizedMessage(),
                        noSuchMethodException);
                closeQuietly(bluetoothSocket);
                throw new IOException("fallback connection failed", noSuchMethodException);
            } catch (IllegalAccessException illegalAccessException) {
                Log.w("BluetoothHelper",
                        "fallback connection failed: " + illegalAccessException.getLocalizedMessage(), illegalAccessException);
                closeQuietly(bluetoothSocket);
                throw new IOException("fallback connection failed", illegalAccessException);
            }
        }
		
		// Only a connected socket reaches this point.
		return bluetoothSocket;
	}
	
	private static void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException closeException) {
			Log.w("BluetoothHelper", "closing socket failed: " + closeException.getLocalizedMessage(), closeException);
		}
	}
	
	public void sortDevices(List device) {
		// The filtering helper gets the stored address before sorting, so the last device earns
		// its +5 during the comparisons.
		filteringHelper.setLastDeviceAddress(lastUsedAddress);
		// Scores are recomputed on every comparison, so each device is scored, and logged, several
		// times per sort.
		Collections.sort(device, new DeviceScoreComparator(this));
	}

	public BluetoothDevice getMatchingDevice(BluetoothDevice device) {
		return filteringHelper.matchesFilters(device) ? device : null;
	}
}
