/*
 * Callback for one battery query on a chain handler: either the charge percentage and battery
 * state, or the error that stopped the query.
 */
package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;

/**
 * Answer to one battery status request.
 */
public interface BatteryStatusListener {
    void onBatteryStatus(ChainHandler chainHandler, int percentage, AccessoryBatteryState state);

    void onBatteryFailed(ChainHandler chainHandler, MposError error);
}
