/*
 * Display module for the mock accessory that answers idle screen, PIN update and text requests
 * with immediate success. PIN updates and text first go through the base class; then the listener,
 * when present, gets success with the same values it was given.
 */
package io.mpos.mock.accessory.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public class MockDisplayModule extends GenericNotificationDisplayModule {

	public MockDisplayModule(PaymentAccessory accessory) {
		super(accessory);
	}

	/**
	 * Idle screen requests succeed synchronously without involving the base class, and a null
	 * listener is allowed.
	 */
	@Override
	public void displayIdleScreen(DisplayIdleScreenListener listener) {
		if (listener != null) {
			listener.success(mAccessory);
		}
	}

	@Override
	public void displayIdleScreenAfterTimeout() {
	}
	
	@Override
	public void cancelDisplayIdleScreenAfterTimeout() {

	}
	
	@Override
	public void displayPinUpdate(PinInformation pinInformation, String[] pinDisplayText, DisplayPinUpdateListener listener) {
		super.displayPinUpdate(pinInformation, pinDisplayText, listener);
		
		if (listener != null) {
			listener.success(mAccessory, pinInformation, pinDisplayText);
		}
	}
	
	@Override
	public void displayText(String[] line, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
		super.displayText(line, listener);

		if (listener != null) {
			listener.onOperationSuccess(mAccessory, line);
		}
	}
	

}
