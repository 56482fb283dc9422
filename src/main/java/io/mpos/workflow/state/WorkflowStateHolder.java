package io.mpos.workflow.state;

/**
 * Where a workflow stands: not started, running, or ended. A workflow ends once; callbacks that
 * arrive after that are to be dropped.
 */
public class WorkflowStateHolder {

	private boolean started;
	private boolean ended;

	public synchronized void start() {
		started = true;
	}

	public synchronized boolean isRunning() {
		return started && !ended;
	}

	/**
	 * @return true for the call that ends the running workflow, false if it was not running
	 */
	public synchronized boolean end() {
		if (!isRunning()) {
			return false;
		}
		ended = true;
		return true;
	}
}
