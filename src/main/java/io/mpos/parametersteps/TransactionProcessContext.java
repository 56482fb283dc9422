/*
 * Gives step handlers the transaction's parameters and accessory, and lets them publish a progress
 * state, as the tip handler does before prompting.
 */
package io.mpos.parametersteps;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.parameters.TransactionParameters;

public interface TransactionProcessContext {
    TransactionParameters getTransactionParameters();

    void setState(TransactionProcessDetailsStateDetails state);

    Accessory getAccessory();
}
