/*
 * Orders devices by descending score from the helper's filtering helper, so Collections.sort puts
 * the highest-scoring device first.
 */
package io.mpos.comlinks.bluetooth.filter;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

class DeviceScoreComparator implements Comparator {
	final BluetoothHelper helper;

	DeviceScoreComparator(BluetoothHelper helper) {
		this.helper = helper;
	}

	// higher score first
	public int compareByScore(BluetoothDevice object, BluetoothDevice object1) {
		Integer integer = helper.filteringHelper.scoreDevice(object);
		// Comparing the second score against the first reverses the order: with scores 3 and 7,
		// 7.compareTo(3) is positive, so the 3-point device sorts after the 7-point one.
		return Integer.valueOf(helper.filteringHelper.scoreDevice(object1)).compareTo(
				Integer.valueOf(integer));
	}
	
	@Override
	public int compare(Object object, Object object1) {
		return compareByScore((BluetoothDevice) object, (BluetoothDevice) object1);
	}
}
