package io.mpos.workflow;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.workflow.impl.AccessoryCheckUpdateWorkflow;
import io.mpos.workflow.impl.AccessoryStateWorkflow;
import io.mpos.workflow.impl.AccessoryUpdateWorkflow;
import io.mpos.workflow.impl.AuthenticationWorkflow;

/**
 * Primary builds authentication, secondary an accessory update, tertiary an update check, and
 * quaternary accessory state. Every call returns a new workflow for the given provider and
 * accessory.
 */
public class WorkflowFactory {

	public AuthenticationWorkflow createPrimaryController(DefaultProvider provider,AbstractPaymentAccessory accessory) {
		return new AuthenticationWorkflow(provider,accessory);
	}

	public AccessoryUpdateWorkflow createSecondaryController(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		return new AccessoryUpdateWorkflow(provider,accessory);
	}

	public AccessoryCheckUpdateWorkflow createTertiaryController(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		return new AccessoryCheckUpdateWorkflow(provider,accessory);
	}

	public AccessoryStateWorkflow createQuaternaryController(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		return new AccessoryStateWorkflow(provider,accessory);
	}

}
