/*
 * Receives an accessory state from a chain handler, together with the handler that reported it.
 */
package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.chain.ChainHandler;

public interface AccessoryStateCallback {
    void onAccessoryState(ChainHandler chainHandler, AccessoryState accessoryState);
}
