package io.mpos.transactions.actionsupport;

import io.mpos.transactions.TransactionAction;

/**
 * Gives typed views of the data an action comes with.
 */
public interface TransactionActionSupportFactory {

    ApplicationSelectionTransactionActionSupport createApplications(TransactionAction action, TransactionActionSupport support);
}
