/*
 * Security module for the mock accessory that reports success for authentication challenges and
 * encryption calls without doing any cryptography. Challenge start and completion each return a
 * new default AuthenticationChallenge. Encryption status and activation return the accessory's own
 * encryption details, which requires the accessory to be an AbstractPaymentAccessory.
 */
package io.mpos.mock.accessory.modules;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import java.util.Collections;
import java.util.concurrent.Callable;

public class MockSecurityModule extends AbstractSecurityModule {

	public MockSecurityModule(PaymentAccessory accessory) {
		super(accessory);
	}

	/**
	 * The challenge data is ignored, and the listener must be non-null because it is called
	 * synchronously.
	 */
	@Override
	public void startAuthenticationChallenge(byte[] challengeData, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
		listener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
	}

	@Override
	public void completeAuthenticationChallenge(byte[] challengeResult, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {
		listener.onOperationSuccess(mAccessory, new AuthenticationChallenge());
	}

	@Override
	public void getEncryptionStatus(final EncryptionGetStatusListener listener) {
		listener.success(mAccessory, ((AbstractPaymentAccessory)mAccessory).getEncryptionDetails());
	}

	@Override
	public void activateEncryption(final AccessoryKeys keys, final EncryptionActivateListener listener) {
		// SECURITY is removed from the configuration's update requirement set before success is
		// reported, so later reads of that set no longer list it. The success itself comes from a
		// background thread, with false as its last argument.
		DefaultMockConfiguration.getDefault().getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SECURITY);

		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				listener.success(mAccessory, ((AbstractPaymentAccessory)mAccessory).getEncryptionDetails(), false);

				return null;
			}
		});
	}

	@Override
	public void initializeEncryption(final EncryptionInitializeListener listener) {
		// Initialization succeeds synchronously with an empty map.
		listener.success(mAccessory, Collections.emptyMap());
	}
}
