package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chain.ChainHandler;

/**
 * Called for every key pressed on the reader.
 */
public interface KeyEventCallback {
    void onKeyEvent(ChainHandler chainHandler, AccessoryKeyEvent keyEvent);
}
