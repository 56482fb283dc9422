/*
 * Holds the module and removal listener for the unsolicited-event listener that detectCardRemoval
 * gives to its UnsolicitedHandler alongside the chain listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.listener.UnsolicitedListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;

/**
 * Declares no methods of its own; it only keeps the two references it was built with.
 */
class MiuraCardProcessingModule$5 implements UnsolicitedListener {
    final CardProcessingRemoveCardListener listener;
    final MiuraCardProcessingModule module;

    MiuraCardProcessingModule$5(MiuraCardProcessingModule miuraCardProcessingModule, CardProcessingRemoveCardListener cardProcessingRemoveCardListener) {
        this.module = miuraCardProcessingModule;
        this.listener = cardProcessingRemoveCardListener;
    }
}
