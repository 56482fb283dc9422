/*
 * Receives a module's errors and interaction results from a chain handler, with that handler
 * passed along to each call.
 */
package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

public interface ModuleCallback {
    void onModuleError(ChainHandler chainHandler, MposError error);
    void onInteractionResult(ChainHandler chainHandler, InteractionResult result);
}
