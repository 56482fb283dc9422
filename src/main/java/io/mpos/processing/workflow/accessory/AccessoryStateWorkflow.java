/*
 * Refreshes an accessory's state by asking its system module for its information. On success, the
 * listener receives this workflow as the source and the accessory object it was built with. On
 * failure, the module's error is passed on unchanged.
 */
package io.mpos.processing.workflow.accessory;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.workflow.AbstractWorkflow;

/**
 * Reads the accessory's information (details, battery) anew from the accessory.
 */
public class AccessoryStateWorkflow extends AbstractWorkflow {

	private final AbstractPaymentAccessory accessory;

	public AccessoryStateWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		super(provider);
		this.accessory = accessory;
	}

	public void updateState(final GenericOperationSuccessFailureListener<AbstractWorkflow, Accessory> listener) {
		accessory.getSystemModule().getInformation(new SystemGetInformationListener() {

			@Override
			public void success(Accessory source, AccessoryDetails details, AccessoryType type) {
				// The listener gets the workflow's own accessory field, not the details, type or
				// source given to this callback.
				listener.onOperationSuccess(AccessoryStateWorkflow.this, accessory);
			}

			@Override
			public void failure(Accessory source, MposError error) {
				listener.onOperationFailure(AccessoryStateWorkflow.this, error);
			}
		});
	}
}
