/*
 * Callbacks for what the provider reports while it works: accessory state, lines for the display,
 * and transaction state.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * Events of the provider while it works with an accessory and a transaction.
 */
public interface ProviderComponentListener extends MposListener {

    void onAccessoryStateChange(Accessory accessory, AccessoryState state);

    /**
     * The support object carries extra data for the kind of update named by type, such as
     * DefaultPINDisplayUpdateSupport for a PIN entry.
     */
    void onDisplayUpdate(String[] lines, DisplayUpdateType type, DisplayUpdateSupport displayUpdateSupport);

    void onTransactionStateChange(Transaction transaction, TransactionState state, boolean abortable);
}
