/*
 * Receives a chain handler's battery reports: the percentage and state in answer to a request,
 * changes reported later, and errors, each passed with the handler that produced it.
 */
package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.shared.errors.DefaultMposError;

public interface BatteryStatusCallback {
    void onBatteryStatus(ChainHandler chainHandler, int percentage, AccessoryBatteryState state);

    void onBatteryError(ChainHandler chainHandler, DefaultMposError error);

    void onBatteryStatusChanged(ChainHandler chainHandler, int percentage, AccessoryBatteryState state);
}
