/*
 * Decides which Bluetooth devices qualify and ranks them, using a
 * BluetoothAccessoryOptionsFilters. matchesFilters checks up to three requirements in turn: device
 * class (skipped when -1), then address prefix and name prefix (each skipped when null). It stops
 * at the first requirement that fails. scoreDevice adds preference points. The last-used address
 * only counts if setLastDeviceAddress was called before scoring.
 */
package io.mpos.comlinks.bluetooth.filter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.ParcelUuid;

import io.mpos.shared.accessories.BluetoothAccessoryOptionsFilters;
import io.mpos.shared.helper.Log;

import java.util.UUID;

public class BluetoothFilteringHelper {

	private String lastDeviceAddress;
	private BluetoothAccessoryOptionsFilters options;
	
	public BluetoothFilteringHelper(BluetoothAccessoryOptionsFilters options) {
		this.options = options;
	}
	
	@SuppressLint("NewApi")
	private boolean hasUuid(BluetoothDevice device, UUID uuid) {
        // getUuids needs API 15 or later; on older versions the device never earns the iAP point.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ParcelUuid[] uuids = device.getUuids();
            return containsUuid(uuids, uuid);
        }

		return false;
	}

	private boolean startsWithIgnoreCase(String string, String prefix) {
		// A null name or address never matches, so such a device fails any required prefix; the
		// comparison lowercases both sides.
		return string != null && string.toLowerCase().startsWith(prefix.toLowerCase());
	}

    // unknown UUIDs (null) count as a match
    private boolean containsUuid(ParcelUuid[] uuids, UUID uuidToCheck) {

        // A non-null array matches if it holds either the requested UUID or the serial port UUID,
        // so any serial-port device also counts as having the requested one.
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (uuid.getUuid().equals(uuidToCheck) || uuid.getUuid().equals(BluetoothHelper.serialPortUuid)) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    public void setLastDeviceAddress (String address) {
        lastDeviceAddress = address;
    }

	public boolean matchesFilters (BluetoothDevice device) {

		boolean result = true;

		if (options.getRequiredDeviceClass() != -1 ){
 			// Exact equality with the configured class value, not a bitmask test.
 			result = device.getBluetoothClass().getDeviceClass() == options.getRequiredDeviceClass();
		}
		if (result && options.getRequiredAddressPrefix() != null) {
			result = startsWithIgnoreCase(device.getAddress(), options.getRequiredAddressPrefix());
		}
		if (result && options.getRequiredNamePrefix() != null) {
			result = startsWithIgnoreCase(device.getName(), options.getRequiredNamePrefix());
		}
		
		return result;
	}

	public int scoreDevice (BluetoothDevice device) {
        // Points: +5 for the last-used address, +1 for the iAP UUID, +1 for lacking the excluded
        // services, +1 per matching preferred name or address prefix. Example: the last device,
        // with null UUIDs, no excluded service and one name-prefix hit scores 5+1+1+1=8.
        int score = 0;

        try {
            // preference for our last device
            if (device.getAddress().equals(lastDeviceAddress)) {
                score += 5;
            }
            // prefer iAP
            if (hasUuid(device, BluetoothAccessoryOptionsFilters.IAP_BLUETOOTH_UUID)) {
                score++;
            }
            // prefer devices without the excluded services
            if (!device.getBluetoothClass().hasService(options.getPreferredExcludedServices())) {
                score++;
            }
            for (String namePrefix : options.getPreferredNamePrefixes()) {
                if (startsWithIgnoreCase(device.getName(), namePrefix)) {
                    score++;
                }
            }

            for (String addressPrefix : options.getPreferredAddressPrefixes()) {
                if (startsWithIgnoreCase(device.getAddress(), addressPrefix)) {
                    score++;
                }
            }
        } catch (Exception e) {
            // Any exception keeps the points added before it, so a device can end up with a
            // partial score.
            Log.e("BluetoothFilteringHelper", "exception thrown=", e);
        }

		Log.i("BluetoothFilteringHelper", "device=" + device.toString() + " score=" + score);

		return score;
	}
}
