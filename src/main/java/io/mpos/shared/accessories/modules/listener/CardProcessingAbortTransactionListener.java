package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Outcome of aborting a transaction on the card processing module.
 */
public interface CardProcessingAbortTransactionListener {

    void success(Accessory accessory, DefaultTransaction transaction);

    void failure(Accessory accessory, DefaultTransaction transaction, MposError error);
}
