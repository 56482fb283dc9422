package io.mpos.workflow;

import io.mpos.workflow.listeners.TransactionAbortListener;

/**
 * The workflow state listener.
 */
public interface WorkflowStateListener {

	public boolean isActive();

	/**
	 * The result passed here is typed as a TransactionAbortListener.
	 */
	public void handleResult(TransactionAbortListener result);

	public void reset();

}
