/*
 * Log module for the mock accessory; it hands the accessory to the abstract base and accepts log
 * get and delete requests without calling their listeners.
 */
package io.mpos.mock.accessory.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

public class MockLogModule extends AbstractLogModule {

	public MockLogModule(PaymentAccessory accessory) {
		super(accessory);
	}

	@Override
	public void getLog(LogGetListener listener) {

	}

	@Override
	public void deleteLog(LogDeleteListener listener) {

	}
}
