package io.mpos.workflow.requests;

/**
 * A request a workflow hands to its delegate.
 */
public interface WorkflowRequest {
}
