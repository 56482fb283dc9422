/*
 * Receives card events from a chain handler: the status in answer to a request, later changes, and
 * errors, each passed with the handler that sent them.
 */
package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;

public interface CardStatusCallback {
    void onCardStatus(ChainHandler chainHandler, AccessoryCardEvent accessoryCardEvent);

    void onCardError(ChainHandler chainHandler, MposError mposError);

    void onCardStatusChanged(ChainHandler chainHandler, AccessoryCardEvent accessoryCardEvent);
}
