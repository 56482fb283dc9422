/*
 * Mock system module that answers every system request with success and has no failure path.
 * Configuration, information and initialize report back synchronously on the caller's thread.
 * Restart and the three update methods first sleep for the default mock configuration's short
 * delay on a Bolts background task. The update methods also remove their component from the shared
 * default mock configuration's update requirements before scheduling that task, so later reads of
 * that configuration no longer list the update as required.
 */
package io.mpos.mock.accessory.modules;

import bolts.Task;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class MockSystemModule extends AbstractSystemModule {

    public MockSystemModule(final PaymentAccessory accessory) {
		super(accessory);
	}
	
	@Override
	public void getConfiguration(final SystemGetConfigurationListener listener) {
		// A new set is built on each call and holds one fixed item, so callers always receive
		// exactly one configuration entry.
		Set<ConfigurationItem> conf = new HashSet<ConfigurationItem>();
		conf.add(new ConfigurationItem("mock", "v1.mock", "#mock", ""));
		listener.success(mAccessory, conf);
	}

	

	@Override
	public void getInformation(SystemGetInformationListener listener) {
		// The accessory's own details are returned unchanged, and the type reported is always
		// MOCK.
		listener.success(mAccessory, mAccessory.getAccessoryDetails(), AccessoryType.MOCK);
	}

	@Override
	public void initialize(final SystemInitializeListener listener) {
		listener.success(mAccessory);
	}


	@Override
	public void restart(final SystemRestartListener listener) {
		// The callable runs on a Bolts background thread; if the sleep is interrupted, the stack
		// trace is printed and success is still reported.
		Task.callInBackground(new Callable<Object>() { public Object call(){
			try {
				Thread.sleep(DefaultMockConfiguration.getDefault().getDelayShort());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listener.success(mAccessory);
            return null;
        }});
	}


	@Override
	public void setConfiguration(final List<WhitelistAccessoryRequirement> configuration, final SystemSetConfigurationListener listener) {
		final MockConfiguration conf = DefaultMockConfiguration.getDefault();
		// This removal happens on the caller's thread before the task is scheduled, so the
		// requirement is already gone before the listener fires.
		conf.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.CONFIGURATION);

		Task.callInBackground(new Callable<Object>() { public Object call(){
			try {
				Thread.sleep(conf.getDelayShort());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The listener gets back the same list reference it was given.
			listener.success(mAccessory, configuration, false);
            return null;
        }});
	}

	@Override
	public void setSoftware(List<WhitelistAccessoryRequirement> software, final SystemSetSoftwareListener listener) {
		final MockConfiguration conf = DefaultMockConfiguration.getDefault();
		// Same pattern as setConfiguration, but it clears the SOFTWARE component.
		conf.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SOFTWARE);

		Task.callInBackground(new Callable<Object>() { public Object call(){
			try {
				Thread.sleep(conf.getDelayShort());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listener.success(mAccessory, software, false);
            return null;
        }});
	}

	@Override
	public void setFirmware(List<WhitelistAccessoryRequirement> firmware, final SystemSetSoftwareListener listener) {
		final MockConfiguration conf = DefaultMockConfiguration.getDefault();
		// Firmware updates reuse the software listener type and clear the FIRMWARE component.
		conf.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.FIRMWARE);

		Task.callInBackground(new Callable<Object>() { public Object call(){
			try {
				Thread.sleep(conf.getDelayShort());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listener.success(mAccessory, firmware, false);
            return null;
        }});
	}

}
