/*
 * Base for workflows: holds the given provider, a fresh WorkflowStateHolder per instance and the
 * shared Profiler instance, exposing the last two only to subclasses and the package.
 */
package io.mpos.workflow;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.workflow.state.WorkflowStateHolder;

/**
 * The abstract implementation for workflows.
 */
public abstract class AbstractWorkflow {

	private Profiler profiler = Profiler.getInstance();

	protected DefaultProvider provider;
	/**
	 * Package-private, so other classes in io.mpos.workflow can reach the state holder without the
	 * getter.
	 */
	WorkflowStateHolder stateHolder;

	public AbstractWorkflow(DefaultProvider provider) {
		this.provider = provider;
		this.stateHolder = new WorkflowStateHolder();
	}

	public DefaultProvider getProvider() {
		return this.provider;
	}

	protected WorkflowStateHolder getStateHolder() {
		return stateHolder;
	}

	protected Profiler getProfiler() {
		return this.profiler;
	}

}
