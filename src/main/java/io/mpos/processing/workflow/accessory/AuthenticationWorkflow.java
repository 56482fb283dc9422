/*
 * Authenticates through five calls that alternate between the accessory processor and the
 * accessory's security module. Each call is nested in the success callback of the one before, so
 * they run strictly in order. The listener is kept in a field so that the shared Step base class
 * can report a failure at any depth. Only the final confirmation reports success, with a null data
 * value. The exchange is asynchronous, so authenticate returns before the outcome.
 */
package io.mpos.processing.workflow.accessory;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.processing.base.BaseAccessoryProcessor;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.workflow.AbstractWorkflow;

/**
 * Mutual authentication of accessory and backend: the backend's challenge goes to the accessory,
 * the accessory's answer back to the backend, the backend's answer to the accessory, and the
 * accessory's final answer to the backend for confirmation.
 */
public class AuthenticationWorkflow extends AbstractWorkflow {

	private final AbstractPaymentAccessory accessory;
	/**
	 * Set by authenticate before the first call, because every Step failure reads it.
	 */
	private GenericOperationSuccessFailureListener<AbstractWorkflow, Void> listener;

	public AuthenticationWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
		super(provider);
		this.accessory = accessory;
	}

	public void authenticate(GenericOperationSuccessFailureListener<AbstractWorkflow, Void> listener) {
		this.listener = listener;
		// Fetched once and captured, so all three processor calls go to the same processor.
		final BaseAccessoryProcessor processor = provider.getAccessoryProcessor();
		processor.startAuthentication(accessory, new Step<PaymentAccessory, byte[]>() {
			@Override
			public void onOperationSuccess(PaymentAccessory source, byte[] challenge) {
				accessory.getSecurityModule().startAuthenticationChallenge(challenge, new Step<Accessory, AuthenticationChallenge>() {
					@Override
					public void onOperationSuccess(Accessory source, AuthenticationChallenge accessoryAnswer) {
						processor.continueAuthentication(accessory, accessoryAnswer, new Step<PaymentAccessory, byte[]>() {
							@Override
							public void onOperationSuccess(PaymentAccessory source, byte[] backendAnswer) {
								accessory.getSecurityModule().completeAuthenticationChallenge(backendAnswer, new Step<Accessory, AuthenticationChallenge>() {
									@Override
									public void onOperationSuccess(Accessory source, AuthenticationChallenge result) {
										processor.completeAuthentication(accessory, result, new Step<Accessory, Void>() {
											@Override
											public void onOperationSuccess(Accessory source, Void data) {
												// Reached only after all five calls have succeeded;
												// the workflow is reported as the source and the
												// data is null.
												AuthenticationWorkflow.this.listener.onOperationSuccess(AuthenticationWorkflow.this, null);
											}
										});
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/** A step whose failure ends the authentication. */
	private abstract class Step<O, D> implements GenericOperationSuccessFailureListener<O, D> {
		@Override
		public void onOperationFailure(O source, MposError error) {
			// Any failing call reports here with the workflow as source; the chain stops there
			// because each next call is started only from onOperationSuccess.
			listener.onOperationFailure(AuthenticationWorkflow.this, error);
		}
	}
}
