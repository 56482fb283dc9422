package io.mpos.workflow;

import io.mpos.processing.workflow.abort.TransactionAbortListener;

/**
 * The workflow state listener.
 */
public interface WorkflowStateListener {

	public boolean isActive();

	/**
	 * Aborts the running transaction and reports the outcome to the listener.
	 */
	public void abort(TransactionAbortListener listener);

	public void reset();

}
