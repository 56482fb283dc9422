/*
 * Runs one card payment as a chain of asynchronous callbacks. start stores the transaction and
 * listener and waits for a card. cardPresented then either sends a swipe straight to the host or
 * starts an EMV run whose events arrive in CardListener. goOnline, authorised, reverse and
 * continueWithAction carry the result through host, card and merchant, and every path finishes in
 * end or abort, which hand the status to conclude and report. The state holder gates each
 * callback: late events are dropped once it stops running, and conclude runs only after its end()
 * returns true. start must be called first, since every other method reads the transaction and
 * listener it stores.
 */
package io.mpos.processing.workflow.transaction;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.processing.base.callbacks.TransactionResultCallback;
import io.mpos.processing.base.callbacks.TransactionResultListener;
import io.mpos.processing.base.callbacks.TransactionResultNotifier;
import io.mpos.processing.workflow.abort.TransactionAbortListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCustomerIdentificationResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCustomerSignatureResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.workflow.AbstractWorkflow;
import io.mpos.workflow.WorkflowStateListener;

import java.util.EnumSet;
import java.util.List;

/**
 * The card-present transaction: wait for a card, run EMV on the accessory, authorise online
 * through the transaction processor, hand the answer back to the card, ask the merchant for what
 * the outcome requires (identification, signature), complete with the processor and wait for the
 * card to be removed. Until the processor is asked, the transaction can be aborted. Each step is
 * shown on the accessory's display, which is what the transaction's listeners are told of.
 */
public class TransactionWorkflow extends AbstractWorkflow implements WorkflowInteraction, WorkflowStateListener {

	private static final String TAG = "TransactionWorkflow";

	private DefaultTransaction transaction;
	private TransactionListener listener;
	/** Set once the processor is asked to authorise; no abort after that. */
	private boolean online;
	/**
	 * Tells conclude whether to wait for card removal. It is set when any card other than a swipe
	 * is presented and cleared only by reset, so after an EMV fallback to the stripe it is still
	 * true and the removal is still awaited.
	 */
	private boolean cardInserted;
	/**
	 * Stops authorised from asking for identification again when it is re-entered after the
	 * merchant's answer. It is set in continueWithAction whatever that answer was.
	 */
	private boolean identificationDone;
	/**
	 * Stops authorised from asking for a signature again. It is set only for a signature response
	 * that is not aborted, because an aborted one reverses the authorisation instead.
	 */
	private boolean signatureDone;

	public TransactionWorkflow(DefaultProvider provider) {
		super(provider);
	}

	public void start(DefaultTransaction transaction, TransactionListener listener) {
		this.transaction = transaction;
		this.listener = listener;
		// The state holder must be running before detection starts, since detectCard's success is
		// dropped otherwise.
		getStateHolder().start();
		transaction.propagateStateChange(TransactionState.AWAITING_CARD);
		// Shows the amount, formatted for the transaction's currency, while the customer is asked
		// for a card.
		transaction.getAccessory().getDisplayModule().displayText(new String[]{provider.getLocalizationToolbox().formatAmount(transaction.getAmount(), transaction.getCurrency())}, null);
		// Listens on every interface; emvError later narrows this to the stripe alone for a
		// fallback.
		detectCard(EnumSet.allOf(ActiveInterface.class));
	}

	private AbstractCardProcessingModule module() {
		return transaction.getAccessory().getCardProcessingModule();
	}

	private void display(LocalizationPrompt prompt) {
		AbstractPaymentAccessory accessory = transaction.getAccessory();
		// The localised prompt is built for the accessory's locale and centred to the display's
		// line width.
		accessory.getDisplayModule().displayText(LocalizationServer.getInstance().getCenteredLocalizationArray(accessory.getLocale(), accessory.getDisplayModule().getLineWidth(), prompt), null);
	}

	private void detectCard(EnumSet<ActiveInterface> interfaces) {
		module().detectCardOnInterface(interfaces, true, new CardProcessingDetectCardListener() {
			@Override
			public void success(Accessory accessory, CardType cardType, MagstripeInformation magstripeInformation) {
				// A card detected after the workflow stopped, for example after abort, is ignored.
				if (getStateHolder().isRunning()) cardPresented(cardType, magstripeInformation);
			}

			@Override
			public void cancel(Accessory accessory, CancelReason reason) {
				// A cancel from the accessory ends ABORTED and a failure ends ERROR with its
				// error. Both go through end, so they change nothing once the workflow has already
				// ended.
				end(TransactionStatus.ABORTED, null);
			}

			@Override
			public void failure(Accessory accessory, MposError error) {
				end(TransactionStatus.ERROR, error);
			}
		});
	}

	private void cardPresented(CardType cardType, MagstripeInformation magstripeInformation) {
		transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
		display(LocalizationPrompt.PROCESSING_TRANSACTION);
		if (cardType == CardType.MAGSTRIPE) {
			DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();
			// Keeps MAGNETIC_STRIPE_FALLBACK when emvError set it, so the payment details still
			// show the chip failed; a first swipe is marked MAGNETIC_STRIPE.
			if (details.getSource() != PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK) details.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
			// A swipe is verified by signature, which makes authorised request CUSTOMER_SIGNATURE
			// after the host approves.
			details.setCustomerVerification(PaymentDetailsCustomerVerification.SIGNATURE);
			new PaymentDetailsMagstripeWrapper(details).setMagstripeInformation(magstripeInformation);
			// No card takes part in a swipe, so the host's answer alone decides the next step:
			// goOnline(false) either ends DECLINED or moves on to authorised.
			goOnline(false);
		} else {
			// Any card type other than a swipe goes to the card module, and CardListener receives
			// its events.
			cardInserted = true;
			module().startTransaction(transaction, new CardListener(), null);
		}
	}

	/** The processor authorises; with waitForCard the card then gets the answer and decides. */
	private void goOnline(final boolean waitForCard) {
		// This check-and-set uses the same lock as abort and isActive. Either abort ends the
		// workflow first and this returns, or online is set first and abort is refused with
		// TRANSACTION_NO_LONGER_ABORTABLE.
		synchronized (this) {
			if (!getStateHolder().isRunning()) return;
			online = true;
		}
		transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
		provider.getTransactionProcessor().processTransaction(transaction, new TransactionResultListener() {
			@Override
			public void success(Transaction t) {
				if (!getStateHolder().isRunning()) return;
				if (t != transaction) {
					// a backend answers with a transaction of its own: its status is the host's answer
					transaction.mergeWithTransaction(t);
				}
				// Nothing ends here: the continue call's success is empty because the card's
				// decision arrives at CardListener.approved or declined. Only a failure of that
				// call ends ERROR.
				if (waitForCard) {
					module().continueTransactionWithOnlineAuthorization(transaction, new CardProcessingContinueTransactionListener() {
						@Override
						public void success(Accessory accessory, DefaultTransaction t) {
							// the card's decision follows through the start listener
						}

						@Override
						public void failure(Accessory accessory, DefaultTransaction t, MposError error) {
							end(TransactionStatus.ERROR, error);
						}
					});
				} else if (transaction.getStatus() == TransactionStatus.DECLINED) {
					// Without the card, a DECLINED status from the host ends the transaction, and
					// any other status counts as authorised.
					end(TransactionStatus.DECLINED, null);
				} else {
					authorised();
				}
			}

			@Override
			public void failure(Transaction t, MposError error) {
				end(TransactionStatus.ERROR, error);
			}
		});
	}

	/** Authorised by host and card: ask for what the outcome requires, then complete. */
	private void authorised() {
		// The steps run in order: identification, signature, completion. Each request comes back
		// here through continueWithAction, and the done flags skip answered steps. For example,
		// with identification required and PIN_AND_SIGNATURE verification, three passes ask for
		// identification, then a signature, then complete.
		if (!identificationDone && transaction.isCustomerIdentificationRequired()) {
			requestAction(TransactionAction.CUSTOMER_IDENTIFICATION, null);
			return;
		}
		PaymentDetailsCustomerVerification verification = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerification();
		if (!signatureDone && (verification == PaymentDetailsCustomerVerification.SIGNATURE || verification == PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE)) {
			requestAction(TransactionAction.CUSTOMER_SIGNATURE, null);
			return;
		}
		// the processors' voidTransaction finalizes (their log names it finalizeTransaction) and captureTransaction voids
		provider.getTransactionProcessor().voidTransaction(transaction, new TransactionResultNotifier() {
			@Override
			public void success(Transaction t) {
				// A completion call can succeed yet leave the transaction in ERROR; that case is
				// reported as TRANSACTION_ERROR rather than approved.
				if (transaction.getStatus() == TransactionStatus.ERROR) {
					end(TransactionStatus.ERROR, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "completing the transaction failed"));
				} else {
					end(TransactionStatus.APPROVED, null);
				}
			}

			@Override
			public void failure(Transaction t, MposError error) {
				end(TransactionStatus.ERROR, error);
			}
		});
	}

	/** Takes back an authorisation the transaction will not use, then ends it. */
	private void reverse(final TransactionStatus status) {
		// On success the status passed in is reported, for example DECLINED after an unverified
		// identity. A failed reversal ends ERROR instead.
		provider.getTransactionProcessor().captureTransaction(transaction, new TransactionResultCallback() {
			@Override
			public void success(Transaction t) {
				end(status, null);
			}

			@Override
			public void failure(Transaction t, MposError error) {
				end(TransactionStatus.ERROR, error);
			}
		});
	}

	@Override
	public void requestAction(TransactionAction action, TransactionActionSupport support) {
		// Hands the request to the listener and returns at once; the workflow goes on only when
		// continueWithAction receives the response.
		listener.onTransactionActionRequired(transaction, action, support);
	}

	@Override
	public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
		// A response that arrives after the workflow ended is dropped.
		if (!getStateHolder().isRunning()) return;
		if (action == TransactionAction.APPLICATION_SELECTION) {
			// The response must be the type that matches the action, otherwise the cast throws
			// ClassCastException.
			ApplicationInformation application = ((TransactionActionApplicationSelectionResponse) response).getApplicationInformation();
			transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
			// A success needs nothing here because the card's next event reaches CardListener;
			// only a failure ends the transaction.
			module().continueTransactionWithAppSelection(transaction, application, new GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>() {
				@Override
				public void onOperationSuccess(PaymentAccessory accessory, DefaultTransaction t) {
				}

				@Override
				public void onOperationFailure(PaymentAccessory accessory, MposError error) {
					end(TransactionStatus.ERROR, error);
				}
			});
		} else if (action == TransactionAction.CUSTOMER_IDENTIFICATION) {
			// Set before the answer is checked, so identification is never requested again
			// whichever way it went.
			identificationDone = true;
			if (((TransactionActionCustomerIdentificationResponse) response).isIdentityVerified()) {
				authorised();
			} else {
				// An identity that is not verified takes back the authorisation and ends DECLINED.
				reverse(TransactionStatus.DECLINED);
			}
		} else if (action == TransactionAction.CUSTOMER_SIGNATURE) {
			if (((TransactionActionCustomerSignatureResponse) response).isAborted()) {
				// An aborted signature takes back the authorisation and ends ABORTED;
				// signatureDone stays false.
				reverse(TransactionStatus.ABORTED);
			} else {
				signatureDone = true;
				authorised();
			}
		}
	}

	@Override
	public synchronized boolean isActive() {
		// This is the same condition abort checks: running, and the host not yet asked.
		return getStateHolder().isRunning() && !online;
	}

	/**
	 * The accessory is told to stop; whether it confirms or not, the transaction ends ABORTED.
	 */
	@Override
	public void abort(TransactionAbortListener abortListener) {
		synchronized (this) {
			// When online is set, the || skips end(), so the state holder keeps running and the
			// online flow goes on untouched. Otherwise end() decides whether this abort is the
			// call that ends the workflow.
			if (online || !getStateHolder().end()) {
				abortListener.failure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
				return;
			}
		}
		// The abort is sent to the card but not waited for; an unconfirmed abort is only logged.
		module().abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
			@Override
			public void success(Accessory accessory, DefaultTransaction t) {
			}

			@Override
			public void failure(Accessory accessory, DefaultTransaction t, MposError error) {
				Log.w(TAG, "accessory did not confirm the abort: " + error);
			}
		});
		// The abort listener hears success before the outcome is reported. conclude is called
		// directly because end() has already run on the state holder above.
		abortListener.success();
		conclude(TransactionStatus.ABORTED, null);
	}

	/** The accessory is gone: the transaction fails without waiting for the card. */
	@Override
	public void reset() {
		// Cleared first so conclude reports at once instead of asking a disconnected accessory to
		// detect card removal.
		cardInserted = false;
		end(TransactionStatus.ERROR, new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED));
	}

	private void end(TransactionStatus status, MposError error) {
		// Only when the state holder's end() returns true is the outcome stored and reported. A
		// call that gets false changes nothing.
		if (getStateHolder().end()) {
			conclude(status, error);
		}
	}

	/** Sets the outcome, waits for an inserted card to be removed, then reports. */
	private void conclude(final TransactionStatus status, final MposError error) {
		// Status and error are stored before any removal wait, because report reads them back from
		// the transaction.
		transaction.setStatus(status);
		transaction.setError(error);
		// A swipe alone never sets cardInserted, so it reports immediately.
		if (!cardInserted) {
			report();
			return;
		}
		transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
		display(LocalizationPrompt.REMOVE_CARD_WITH_STATUS);
		// Either result of the removal wait leads to report; a removal failure does not change the
		// transaction's status.
		module().detectCardRemoval(new CardProcessingRemoveCardListener() {
			@Override
			public void success(Accessory accessory) {
				report();
			}

			@Override
			public void failure(Accessory accessory, MposError removalError) {
				report();
			}
		});
	}

	private void report() {
		transaction.propagateStateChange(TransactionState.ENDED);
		switch (transaction.getStatus()) {
			case APPROVED:
				listener.onTransactionApproved(transaction);
				break;
			case DECLINED:
				listener.onTransactionDeclined(transaction);
				break;
			case ABORTED:
				listener.onTransactionAborted(transaction);
				break;
			// ERROR, and any status other than the three above, goes to onTransactionFailure with
			// the error that conclude stored.
			default:
				listener.onTransactionFailure(transaction, transaction.getError());
				break;
		}
	}

	/** What the card says while it processes the transaction. */
	private class CardListener implements CardProcessingStartTransactionListener {

		@Override
		public void onlineAuthorization(Accessory accessory, DefaultTransaction t) {
			// goOnline(true) sends the host's answer back to the card instead of deciding here.
			goOnline(true);
		}

		@Override
		public void approved(Accessory accessory, DefaultTransaction t) {
			if (!getStateHolder().isRunning()) return;
			// The card's approval does not override the host: a DECLINED status from the host
			// still ends DECLINED.
			if (transaction.getStatus() == TransactionStatus.DECLINED) {
				end(TransactionStatus.DECLINED, null);
			} else {
				authorised();
			}
		}

		@Override
		public void declined(Accessory accessory, DefaultTransaction t) {
			if (!getStateHolder().isRunning()) return;
			// If the status is PENDING when the card declines, the authorisation is taken back
			// through reverse before the transaction ends DECLINED. Any other status ends DECLINED
			// at once.
			if (transaction.getStatus() == TransactionStatus.PENDING) {
				reverse(TransactionStatus.DECLINED);
			} else {
				end(TransactionStatus.DECLINED, null);
			}
		}

		@Override
		public void appSelection(Accessory accessory, DefaultTransaction t, List<ApplicationInformation> applications) {
			if (!getStateHolder().isRunning()) return;
			// Passes the card's applications to the merchant; the choice comes back through
			// continueWithAction.
			transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);
			requestAction(TransactionAction.APPLICATION_SELECTION, new DefaultApplicationSelectionTransactionActionSupport(applications, null));
		}

		@Override
		public void pinUpdate(Accessory accessory, DefaultTransaction t, PinInformation pinInformation, String[] lines) {
			if (!getStateHolder().isRunning()) return;
			// The state is AWAITING_PIN until the entry is COMPLETED, then AWAITING_COMPLETION. It
			// is propagated only when it changes, so each PIN update refreshes the display without
			// repeating the same state.
			TransactionState state = pinInformation.getStatus() == PinInformationStatus.COMPLETED ? TransactionState.AWAITING_COMPLETION : TransactionState.AWAITING_PIN;
			if (transaction.getState() != state) transaction.propagateStateChange(state);
			transaction.getAccessory().getDisplayModule().displayPinUpdate(pinInformation, lines, null);
		}

		/** The card identified the account without taking part in the authorisation. */
		@Override
		public void identified(Accessory accessory, DefaultTransaction t) {
			goOnline(false);
		}

		/** A refund only needs the card to identify the account. */
		@Override
		public boolean continueAfterIdentification(Accessory accessory, DefaultTransaction t) {
			return !transaction.getType().isRefund();
		}

		@Override
		public void alternativeCard(Accessory accessory, DefaultTransaction t, CardType cardType, MagstripeInformation magstripeInformation) {
			// A different card type reported by the card starts over through cardPresented; for
			// example, a swipe then goes online without the card.
			if (getStateHolder().isRunning()) cardPresented(cardType, magstripeInformation);
		}

		@Override
		public void emvError(Accessory accessory, DefaultTransaction t, EmvErrorType errorType, FallbackStatus fallbackStatus) {
			if (!getStateHolder().isRunning()) return;
			// Without an allowed fallback, the card error ends the transaction with the error type
			// in its message.
			if (fallbackStatus != FallbackStatus.ALLOWED) {
				end(TransactionStatus.ERROR, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "card error " + errorType));
				return;
			}
			((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK);
			transaction.propagateStateChange(TransactionState.AWAITING_CARD);
			// Only the stripe reader is listened to now, while cardInserted stays set from the
			// chip attempt.
			detectCard(EnumSet.of(ActiveInterface.MAGSTRIPE));
		}

		@Override
		public void cancel(Accessory accessory, DefaultTransaction t, CancelReason reason) {
			// Cancel and failure call end without the isRunning check, because end is itself gated
			// by the state holder.
			end(TransactionStatus.ABORTED, null);
		}

		@Override
		public void failure(Accessory accessory, DefaultTransaction t, MposError error) {
			end(TransactionStatus.ERROR, error);
		}
	}
}
