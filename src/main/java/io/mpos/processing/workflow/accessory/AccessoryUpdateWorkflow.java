/*
 * Brings an accessory up to its whitelist entry by chaining asynchronous steps: look up the entry,
 * install firmware, then software, then configuration, and finally notify the backend. Each step
 * is skipped when the accessory's own check says it is not needed. Every step starts the next one
 * from its success callback, and every failure path goes through fail to the one listener, which
 * ends the chain. The requirement lists fetched by the steps that ran are kept in fields for the
 * final report; the listener and these lists live in fields, so a second update call on the same
 * instance overwrites them.
 */
package io.mpos.processing.workflow.accessory;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.processing.base.callbacks.AccessoryRequirementsListener;
import io.mpos.processing.base.callbacks.PaymentAccessoryRequirementsListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.workflow.AbstractWorkflow;

import java.util.List;

/**
 * Installs what the whitelist requires, in order firmware, software, configuration, each only
 * when the accessory says it needs it, and then reports the update to the backend.
 */
public class AccessoryUpdateWorkflow extends AbstractWorkflow {

	private final AbstractPaymentAccessory accessory;
	private AccessoryUpdateListener listener;
	private WhitelistAccessory entry;
	private List<WhitelistAccessoryRequirement> firmware, software, configuration;

	public AccessoryUpdateWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		super(provider);
		this.accessory = accessory;
	}

	public void update(AccessoryUpdateListener listener) {
		this.listener = listener;
		try {
			// A lookup that throws ends the run with its error before any step starts.
			entry = provider.getResourceHandler().getWhitelistAccessoryForAccessory(accessory);
		} catch (MposRuntimeException e) {
			fail(e.getError());
			return;
		}
		updateFirmware();
	}

	private void updateFirmware() {
		// A skipped step calls the next one directly, so when nothing is required the chain runs
		// straight through to notifyUpdated.
		if (!accessory.firmwareUpdateRequired(entry)) {
			updateSoftware();
			return;
		}
		provider.getAccessoryProcessor().requestFirmware(accessory, new GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>>() {
			@Override
			public void onOperationSuccess(PaymentAccessory source, List<WhitelistAccessoryRequirement> required) {
				// Kept for the final report; this field stays null when the firmware step is
				// skipped.
				firmware = required;
				// The Installed subclass names the following step, so the software step starts
				// only after the firmware install succeeds.
				accessory.getSystemModule().setFirmware(required, new Installed() {
					@Override
					void next() {
						updateSoftware();
					}
				});
			}

			@Override
			public void onOperationFailure(PaymentAccessory source, MposError error) {
				fail(error);
			}
		});
	}

	private void updateSoftware() {
		if (!accessory.softwareUpdateRequired(entry)) {
			updateConfiguration();
			return;
		}
		provider.getAccessoryProcessor().requestSoftware(accessory, new PaymentAccessoryRequirementsListener() {
			@Override
			public void success(PaymentAccessory source, List<WhitelistAccessoryRequirement> required) {
				software = required;
				accessory.getSystemModule().setSoftware(required, new Installed() {
					@Override
					void next() {
						updateConfiguration();
					}
				});
			}

			@Override
			public void failure(PaymentAccessory source, MposError error) {
				fail(error);
			}
		});
	}

	private void updateConfiguration() {
		if (!accessory.configurationUpdateRequired(entry)) {
			notifyUpdated();
			return;
		}
		// Configuration uses its own listener types, so its install success goes straight to
		// notifyUpdated, and restartRequired does not change the flow.
		provider.getAccessoryProcessor().requestConfiguration(accessory, new AccessoryRequirementsListener() {
			@Override
			public void success(Accessory source, List<WhitelistAccessoryRequirement> required) {
				configuration = required;
				accessory.getSystemModule().setConfiguration(required, new SystemSetConfigurationListener() {
					@Override
					public void success(Accessory source, List<WhitelistAccessoryRequirement> requirements, boolean restartRequired) {
						notifyUpdated();
					}

					@Override
					public void failure(Accessory source, MposError error) {
						fail(error);
					}
				});
			}

			@Override
			public void failure(Accessory source, MposError error) {
				fail(error);
			}
		});
	}

	private void notifyUpdated() {
		// configuration is passed as the applications list. E.g. after only a software update, the
		// info holds null firmware, the fetched software list and null applications.
		AccessoryUpdateInfo info = new AccessoryUpdateInfo(firmware, software, configuration, accessory.getEncryptionDetails());
		provider.getAccessoryProcessor().notifyAccessoryWasUpdated(accessory, info, new GenericOperationSuccessFailureListener<Void, Void>() {
			@Override
			public void onOperationSuccess(Void source, Void data) {
				// Success is reported only after the backend has acknowledged the update report.
				listener.onAccessoryUpdateSuccess(accessory);
			}

			@Override
			public void onOperationFailure(Void source, MposError error) {
				fail(error);
			}
		});
	}

	/**
	 * Every failure, whether from the lookup, a request, an install or the report, ends the run
	 * here with the error as received.
	 */
	private void fail(MposError error) {
		listener.onAccessoryUpdateFailure(accessory, error);
	}

	/** Firmware or software installed: go on with the next step. */
	private abstract class Installed implements SystemSetSoftwareListener {
		/**
		 * Each use supplies the step that follows, so firmware and software share one success and
		 * failure handling.
		 */
		abstract void next();

		@Override
		public void success(Accessory source, List<WhitelistAccessoryRequirement> requirements, boolean restartRequired) {
			next();
		}

		@Override
		public void failure(Accessory source, List<WhitelistAccessoryRequirement> requirements, MposError error) {
			fail(error);
		}
	}
}
