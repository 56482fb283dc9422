/*
 * Receives PIN entry events; PinStatusChainHandler passes -1 digits unless the event is
 * DIGITS_CHANGED.
 */
package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.shared.accessories.events.AccessoryPinEvent;

public interface PinEventCallback {
    void onPinEvent(ChainHandler chainHandler, AccessoryPinEvent accessoryPinEvent, int pinDigits);
}
