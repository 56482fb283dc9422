/*
 * Combines state control and interaction callbacks with a handler for the requests a workflow
 * raises.
 */
package io.mpos.workflow;

import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.workflow.requests.WorkflowRequest;

/**
 * The workflow delegate.
 */
public interface WorkflowDelegate extends WorkflowStateListener, WorkflowInteraction {

	public void handleRequest(WorkflowRequest request);

}
