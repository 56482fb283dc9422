/*
 * Builds the four accessory workflows, authentication, update, update check and state, by passing
 * provider and accessory straight to their constructors. The factory holds no fields, so one
 * instance can serve any number of callers.
 */
package io.mpos.workflow;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.processing.workflow.accessory.AccessoryCheckUpdateWorkflow;
import io.mpos.processing.workflow.accessory.AccessoryStateWorkflow;
import io.mpos.processing.workflow.accessory.AccessoryUpdateWorkflow;
import io.mpos.processing.workflow.accessory.AuthenticationWorkflow;

/**
 * Every call returns a new workflow for the given provider and accessory.
 */
public class WorkflowFactory {

	/**
	 * Nothing is checked here; a null provider or accessory is passed on unchanged to the workflow
	 * constructor.
	 */
	public AuthenticationWorkflow createAuthenticationWorkflow(DefaultProvider provider,AbstractPaymentAccessory accessory) {
		return new AuthenticationWorkflow(provider,accessory);
	}

	public AccessoryUpdateWorkflow createUpdateWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		return new AccessoryUpdateWorkflow(provider,accessory);
	}

	public AccessoryCheckUpdateWorkflow createCheckUpdateWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		return new AccessoryCheckUpdateWorkflow(provider,accessory);
	}

	public AccessoryStateWorkflow createStateWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		return new AccessoryStateWorkflow(provider,accessory);
	}

}
