package io.mpos.shared.transactions.actionsupport;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;

/**
 * Gives typed views of the data an action comes with.
 */
public class DefaultTransactionActionSupportFactory implements TransactionActionSupportFactory {

    /**
     * The support of an {@link TransactionAction#APPLICATION_SELECTION}; null for other actions.
     */
    @Override
    public ApplicationSelectionTransactionActionSupport createApplications(TransactionAction action, TransactionActionSupport support) {
        return action == TransactionAction.APPLICATION_SELECTION ? (ApplicationSelectionTransactionActionSupport) support : null;
    }
}
