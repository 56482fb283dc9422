/*
 * Queries the reader's encryption status and reports the inbound and outbound states to an
 * EncryptionDetailsListener. start sends the status request. handleResponse accepts only the
 * status response class listed by getResponseClasses and routes a failed status through
 * failWithAccessoryError. Otherwise it translates both device states into the shared
 * EncryptionDetailsState before calling notifyStatus.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.EncryptionDetailsListener;
import io.mpos.accessories.miura.messages.apdu.EncryptionStatusRequestBuilder;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public class EncryptionStatusHandler extends ChainHandler {

	/**
	 * May be null; fail and notifyStatus both skip the callback then.
	 */
	private EncryptionDetailsListener listener;

	public EncryptionStatusHandler(MiuraPaymentAccessory accessory,
								   EncryptionDetailsListener listener) {
		super(accessory, null);
		this.listener = listener;
	}

	@Override
	protected void fail(DefaultMposError error) {
		if (listener != null) {
			listener.onOperationFailure(this, error);
		}
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[]{MiuraResponseP2PEStatus2.class};
	}

	@Override
	public void start() {
		sendEncryptionRequest();
	}

	@Override
	public void handleResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseP2PEStatus2) {
			if (!isSuccessResponse(response)) {
				failWithAccessoryError();
			} else {
				MiuraResponseP2PEStatus2 status = (MiuraResponseP2PEStatus2) response;
				// Both states start as UNKNOWN, so an enum value that the switches below do not
				// match leaves them UNKNOWN.
				EncryptionDetailsState outbound = EncryptionDetailsState.UNKNOWN;
				EncryptionDetailsState inbound = EncryptionDetailsState.UNKNOWN;

				// Each device state maps to the shared state of the same name, except
				// CERTIFICATE_ERROR, which becomes ERROR; the inbound switch below uses the same
				// table.
				switch (status.getOutboundStatus()) {
					case UNKNOWN:
						outbound = EncryptionDetailsState.UNKNOWN;
						break;
					case NOT_INITIALIZED:
						outbound = EncryptionDetailsState.NOT_INITIALIZED;
						break;
					case AWAITING_KEYS:
						outbound = EncryptionDetailsState.AWAITING_KEYS;
						break;
					case CERTIFICATE_ERROR:
						outbound = EncryptionDetailsState.ERROR;
						break;
					case READY:
						outbound = EncryptionDetailsState.READY;
						break;
				}

				switch (status.getInboundStatus()) {
					case UNKNOWN:
						inbound = EncryptionDetailsState.UNKNOWN;
						break;
					case NOT_INITIALIZED:
						inbound = EncryptionDetailsState.NOT_INITIALIZED;
						break;
					case AWAITING_KEYS:
						inbound = EncryptionDetailsState.AWAITING_KEYS;
						break;
					case CERTIFICATE_ERROR:
						inbound = EncryptionDetailsState.ERROR;
						break;
					case READY:
						inbound = EncryptionDetailsState.READY;
						break;
				}

				// Inbound is passed first, then outbound, the reverse of the order in which they
				// were computed.
				notifyStatus(inbound, outbound);
			}
		}
	}

	private void sendEncryptionRequest() {
		EncryptionStatusRequestBuilder requestBuilder = new EncryptionStatusRequestBuilder();
		// A fresh request is built and serialized each time start runs; no other setup is needed
		// first.
		accessory.sendData(requestBuilder.build().serialize());
	}

	private void notifyStatus(EncryptionDetailsState inbound,
							  EncryptionDetailsState outbound) {
		if (listener != null) {
			listener.onStatusChanged(this, inbound, outbound);
		}
	}
}
