package io.mpos.processing.workflow.abort;

import io.mpos.errors.MposError;

/**
 * Outcome of a request to abort the running transaction.
 */
public interface TransactionAbortListener {

	void success();

	void failure(MposError error);
}
