/*
 * Sets out the card-reading contract that a payment accessory's card module must meet. Subclasses
 * implement card detection on chosen interfaces, starting, continuing and aborting a transaction,
 * PIN entry, card-removal detection and NFC start, and each reports back through its own listener.
 * The nested enums give the interfaces, cancel reasons, card kinds, EMV error kinds and fallback
 * states that these calls and their callers pass around. Application selection is the one
 * operation with a default body.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;

/**
 * Each module wraps one PaymentAccessory, which is handed to AbstractModule by the constructor.
 */
public abstract class AbstractCardProcessingModule extends AbstractModule {

	public enum ActiveInterface {
		MAGSTRIPE, ICC, NFC
	}

	public AbstractCardProcessingModule(PaymentAccessory setAccessory) {
		super(setAccessory);
	}

	/**
	 * The activeInterfaces set limits detection to the listed interfaces, for example only ICC and
	 * NFC. The startDiscoveryThreads flag is passed through to the subclass unchanged.
	 */
	public abstract void detectCardOnInterface(final EnumSet<ActiveInterface> activeInterfaces, final boolean startDiscoveryThreads, CardProcessingDetectCardListener inListener);

	public abstract void setNewTransaction(final DefaultTransaction inNewTransaction);

	/**
	 * The timeout is a boxed Integer in milliseconds, so a caller may pass null and the subclass
	 * must handle that case.
	 */
	public abstract void startTransaction(final DefaultTransaction inTransaction, final CardProcessingStartTransactionListener inListener, final Integer timeoutMs);

	/**
	 * The default body does nothing, so the listener is never called unless a subclass overrides
	 * this method.
	 */
	public void continueTransactionWithAppSelection(final DefaultTransaction inTransaction, final ApplicationInformation inChosenApplication, final GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> inListener) {

	}
	
	public abstract void continueTransactionWithOnlineAuthorization(final DefaultTransaction inTransaction, final CardProcessingContinueTransactionListener inListener);

	public abstract void abortTransaction(final DefaultTransaction inTransaction, final CardProcessingAbortTransactionListener inListener);

	public abstract void detectCardRemoval(final CardProcessingRemoveCardListener inListener);

	/**
	 * The lastAttempt flag lets the subclass treat the final PIN try differently.
	 */
	public abstract void requestPIN(final DefaultTransaction inTransaction, final boolean lastAttempt, final CardProcessingRequestPINListener inListener);
	
	public abstract void startNFCTransaction(final DefaultTransaction inTransaction, CardProcessingStartTransactionListener inListener);
	
	public enum CancelReason {
		UNKNOWN, CARD_REMOVED, USER_CANCELED, USER_OPTED_OUT, NFC_TIMED_OUT
	}

	public enum CardType {
		UNKNOWN, MAGSTRIPE, ICC, EMV
	}
	
	public enum EmvErrorType {
		UNKNOWN, CARD_NOT_RESPONDING, CARD_ICC_ERROR, CARD_NOT_SUPPORTED, INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED, INTERFACE_SWITCH_TO_ICC_REQUIRED;
	}
	
	public enum FallbackStatus {
		UNKNOWN, ALLOWED, NOT_ALLOWED
	}
	
}
