package io.mpos.shared.workflows;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * Exchange between a running workflow and the merchant: actions the workflow requires and the answers to them.
 */
public interface WorkflowInteraction {

    void requestAction(TransactionAction action, TransactionActionSupport support);

    void continueWithAction(TransactionAction action, TransactionActionResponse response);
}
