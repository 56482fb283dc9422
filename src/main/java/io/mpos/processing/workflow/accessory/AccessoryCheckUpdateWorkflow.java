/*
 * Asks the accessory processor for the current whitelist, hands it to the provider's resource
 * handler, then looks up this accessory's entry. Against that entry, the accessory reports whether
 * its firmware, its software and its configuration each need an update. The resulting requirement
 * is set on the accessory and passed to the listener. A failed whitelist fetch, or a lookup that
 * throws, reports failure instead. All of this work runs inside the processor's callback, so
 * checkUpdate returns before any outcome.
 */
package io.mpos.processing.workflow.accessory;

import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.processing.base.BaseAccessoryProcessor;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.workflow.AbstractWorkflow;

import java.util.EnumSet;
import java.util.Set;

/**
 * Checks whether the accessory is whitelisted and which of its components the whitelist requires
 * to be updated. The requirement found is also stored on the accessory.
 */
public class AccessoryCheckUpdateWorkflow extends AbstractWorkflow {

	private final AbstractPaymentAccessory accessory;

	public AccessoryCheckUpdateWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		super(provider);
		this.accessory = accessory;
	}

	public void checkUpdate(final AccessoryUpdateListener listener) {
		provider.getAccessoryProcessor().getWhitelistedAccessories(new GenericOperationSuccessFailureListener<BaseAccessoryProcessor, Set<WhitelistAccessory>>() {

			@Override
			public void onOperationSuccess(BaseAccessoryProcessor processor, Set<WhitelistAccessory> whitelist) {
				// The list goes to the resource handler before the lookup below, which reads from
				// that same handler.
				provider.getResourceHandler().updateWhitelist(whitelist);
				WhitelistAccessory entry;
				try {
					entry = provider.getResourceHandler().getWhitelistAccessoryForAccessory(accessory);
				} catch (MposRuntimeException e) {
					listener.onAccessoryCheckUpdateFailure(accessory, e.getError());
					return;
				}
				// Each component whose check is true is added. E.g. only the software check true
				// gives {SOFTWARE} with UPDATE_AVAILABLE_AND_REQUIRED, while no check true gives
				// an empty set with NO_UPDATE_AVAILABLE.
				EnumSet<AccessoryUpdateRequirementComponent> components = EnumSet.noneOf(AccessoryUpdateRequirementComponent.class);
				if (accessory.firmwareUpdateRequired(entry)) components.add(AccessoryUpdateRequirementComponent.FIRMWARE);
				if (accessory.softwareUpdateRequired(entry)) components.add(AccessoryUpdateRequirementComponent.SOFTWARE);
				if (accessory.configurationUpdateRequired(entry)) components.add(AccessoryUpdateRequirementComponent.CONFIGURATION);
				DefaultAccessoryUpdateRequirement requirement = new DefaultAccessoryUpdateRequirement(components.isEmpty()
						? AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE : AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED, components);
				// Stored on the accessory before the listener is called, so the listener already
				// finds it there.
				accessory.setUpdateRequirement(requirement);
				listener.onAccessoryCheckUpdateSuccess(accessory, requirement);
			}

			@Override
			public void onOperationFailure(BaseAccessoryProcessor processor, MposError error) {
				listener.onAccessoryCheckUpdateFailure(accessory, error);
			}
		});
	}
}
