/*
 * Simulates a card reader's card processing, driven by the shared DefaultMockConfiguration: the
 * configured source, scheme, behavior and options pick the canned card data and which listener
 * callbacks fire. startTransaction stores the start listener in a field, then either offers two
 * canned applications for selection or goes straight to processOnlineAuthorization;
 * continueTransactionWithAppSelection resumes the same path. processOnlineAuthorization attaches
 * canned ICC details and runs the PIN sequence. Unless that already ended the transaction, it
 * reports a decline, cancel, error or online authorization request from a background task after
 * the configured long delay. continueTransactionWithOnlineAuthorization then approves or declines
 * through the same stored listener, so it only reaches a listener after startTransaction has
 * stored one.
 */
package io.mpos.mock.accessory.modules;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockConfiguration.PaymentAccessoryBehavior;
import io.mpos.mock.MockConfiguration.PaymentAccessoryOptions;
import io.mpos.mock.MockConfiguration.PaymentAccessorySource;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

public class MockCardProcessingModule extends AbstractCardProcessingModule {
	
	/**
	 * Listener from the latest startTransaction. The background tasks read this field when they
	 * run, not when they are scheduled, so a later startTransaction changes where the callbacks of
	 * still pending tasks go.
	 */
	CardProcessingStartTransactionListener startListener;

	public MockCardProcessingModule(PaymentAccessory accessory) {
		super(accessory);
	}
	
	/**
	 * Builds new ICC payment details each call, with one card sequence number and expiry for both
	 * schemes. The scheme, application name, identifier, masked number, SRED data, KSN and ARQC
	 * data follow the configured scheme: MASTERCARD selects the first set, and any other value,
	 * null included, falls to the VISA set.
	 */
	private DefaultPaymentDetails buildIccPaymentDetails() {
		DefaultPaymentDetails details = new DefaultPaymentDetails();
		details.setSource(PaymentDetailsSource.ICC);
		IccInformation iccInformation = new IccInformation();
		iccInformation.setCardSequenceNumber("2");
		iccInformation.setExpirationDate("200606");
		PaymentDetailsIccWrapper detailsWrapper = new PaymentDetailsIccWrapper(details);
		detailsWrapper.setIccInformation(iccInformation);

		if (DefaultMockConfiguration.getDefault().getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
			details.setScheme(PaymentDetailsScheme.MASTERCARD);
			detailsWrapper.setApplicationName("Mocked MasterCard");
			detailsWrapper.setApplicationIdentifier(EnDecodeHelper.toHex("a0000000041010"));
			iccInformation.setMaskedAccountNumber("541333******0045");
			iccInformation.setSredData("0de70cc437d4a3b263af9b3b51203bf7dcf31a37279ee329");
			iccInformation.setSredKSN("ffff9900022222e00265");
			// The ARQC TLV objects are parsed from the hex string on every build rather than kept
			// between calls.
			detailsWrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("9F2701809F360200199F2608C9963104653807E69F3901059F4104000000515F3401039F10120210A0000F240000420300000000000000FF9F37042B4B2523950500000480009A031405149F21031034319C01005F2A020978820258009F1A0202769F34034203009F3303E040C89F3501229F1E0831323334353637388408A0000000041010029F090200029B02E8009F0607A00000000410109F02060000000010009F03060000000000009F120A4D6173746572436172645F25030401015F280200569F4502DAC09F0E0500000000009F0F05F870A498009F0D05FC50A000009F4005F000F0A0019F160F2020202020202020202020202020205F20104D54495030382D32204D4344203930415F2D06656E646566729F080200025F3601025F300202018E1C0000000000000000410342031E031F00000000000000000000000000")));
		}
		else {
			details.setScheme(PaymentDetailsScheme.VISA);
			detailsWrapper.setApplicationName("Mocked VISA");
			detailsWrapper.setApplicationIdentifier(EnDecodeHelper.toHex("A0000000031010"));
			iccInformation.setMaskedAccountNumber("476173******0119");
			iccInformation.setSredData("8738ccd2aa71b0766d77a23f833bd9ede284304c68ff91f0");
			iccInformation.setSredKSN("ffff9900022222e0025f");
			detailsWrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("9F2701809F360200729F2608A396CC549D69B3DB9F3901059F41040000004F5F3401019F100706010A03A000009F3704B713B895950500000480009A031405149F21031015039C01005F2A02097882025C009F1A0202769F34030203009F3303E040C89F3501229F1E0831323334353637388407A00000000310109F0902008C9B02E8009F0607A00000000310109F02060000000010009F03060000000000009F120F4352454449544F20444520564953415F25030907015F280208409F4502DAC59F0E0500100000009F0F05F0400098009F0D05F0400088009F4005F000F0A0019F160F2020202020202020202020202020205F201A56495341204143515549524552205445535420434152442030319F0802008C5F3601025F300202018E1C00000000000000001E0302031F000000000000000000000000000000")));
		}

		return details;
	}
	
	/**
	 * Replaces any payment details on the transaction with fresh ICC details before the PIN flow,
	 * because handlePinEntry and declineTransaction both read them. handlePinEntry returns true
	 * when it has already cancelled or declined the transaction, and only a false result schedules
	 * the background outcome.
	 */
	private void processOnlineAuthorization(final DefaultTransaction transaction) {
		transaction.setPaymentDetails(buildIccPaymentDetails());
		
		// The task captures this configuration object but calls its getters only after the delay,
		// so it sees the behavior and options current at that time.
		final MockConfiguration configuration = DefaultMockConfiguration.getDefault();

		if (!handlePinEntry(transaction, startListener)) {
			Task.callInBackground(new Callable<Object>() {
				@Override
				public Object call() {

					// If no start listener is stored when the task runs, it ends at once with no
					// delay and no callback.
					if (startListener != null) {

						try {
							Thread.sleep(configuration.getDelayLong());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// DECLINE_OFFLINE marks the transaction declined and stores AAC data
						// before reporting it. ABORT reports a user cancel and ERROR an accessory
						// error. Every other behavior, DECLINE_ONLINE included, asks for online
						// authorization, and that decline comes later in
						// continueTransactionWithOnlineAuthorization.
						if (configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.DECLINE_OFFLINE)) {
							declineTransaction(transaction);
							startListener.declined(mAccessory, transaction);
						} else if (configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.ABORT)) {
							startListener.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);
						} else if (configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.ERROR)) {
							startListener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
						} else {
							// This runs after handlePinEntry, so when PIN_ASK_OK is also set, the
							// PIN verification it recorded is replaced by signature.
							if (configuration.getPaymentAccessoryOptions().contains(PaymentAccessoryOptions.ASK_SIGNATURE)) {
								DefaultPaymentDetails details = (DefaultPaymentDetails)transaction.getPaymentDetails();
								details.setCustomerVerification(PaymentDetailsCustomerVerification.SIGNATURE);
							}

							startListener.onlineAuthorization(mAccessory, transaction);
						}
					}

					return null;
				}
			}).continueWith(new Continuation<Object, Object>() {
				// Bolts runs this continuation whatever the outcome. A cancelled or faulted task,
				// for example one where a listener callback threw, is reported as a failure
				// carrying the task's error.
				@Override
				public Object then(Task<Object> task) {
					// report the task's error when it did not complete normally
					if (task.isCancelled() || task.isFaulted()) {
						startListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
					}

					return null;
				}
			});
		}
	}
	
	/**
	 * Sends `updates` UPDATED PIN notifications with counts 1 through updates, pausing 30 ms after
	 * each, on the caller's thread; a count of zero or less sends nothing. For example, updates =
	 * 4 sends counts 1, 2, 3 and 4 and blocks for about 120 ms. The display text uses the display
	 * module's line width and the accessory locale.
	 */
	private void sendPinUpdates(Transaction transaction, CardProcessingStartTransactionListener listener, int updates) {
		for (int i = 1; i <= updates; i++) {
			DefaultPinInformation pinInformation = new DefaultPinInformation(PinInformationStatus.UPDATED, i);
			String[] pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
			listener.pinUpdate(mAccessory, (DefaultTransaction)transaction, pinInformation, pinDisplayText);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts only when PIN_ASK_OK or PIN_WRONG is set, and otherwise returns false without touching
	 * the transaction. It sends STARTED, an optional first attempt, then a cancel, a completion,
	 * or an incorrect PIN followed by a decline. All callbacks except the delayed decline run
	 * synchronously on the caller's thread. Trace for options {PIN_WRONG} with a behavior other
	 * than ABORT: STARTED, updates 1 to 4, INCORRECT with count 4, the status set to DECLINED,
	 * then true is returned, and declined arrives after the long delay.
	 */
	private boolean handlePinEntry(DefaultTransaction transaction, CardProcessingStartTransactionListener listener) {
		boolean handled = false;
		EnumSet<PaymentAccessoryOptions> options = DefaultMockConfiguration.getDefault().getPaymentAccessoryOptions();
		if (options.contains(PaymentAccessoryOptions.PIN_ASK_OK) || options.contains(PaymentAccessoryOptions.PIN_WRONG)) {
			// The cast needs DefaultPaymentDetails already on the transaction, which
			// processOnlineAuthorization sets just before calling here.
			DefaultPaymentDetails details = (DefaultPaymentDetails)transaction.getPaymentDetails();
			details.setCustomerVerification(PaymentDetailsCustomerVerification.PIN);

			DefaultPinInformation pinInformation = new DefaultPinInformation(PinInformationStatus.STARTED, 0);
			String[] pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
			listener.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);
			
			// Simulates a failed first attempt of four updates. PIN_RETRY wins when both options
			// are set and reports INCORRECT; PIN_LAST_TRY alone reports LAST_TRY.
			if (options.contains(PaymentAccessoryOptions.PIN_LAST_TRY) || options.contains(PaymentAccessoryOptions.PIN_RETRY)) {
				sendPinUpdates(transaction, listener, 4);

				PinInformationStatus pinStatus;
				if (options.contains(PaymentAccessoryOptions.PIN_RETRY)) {
					pinStatus = PinInformationStatus.INCORRECT;
				}
				else {
					pinStatus = PinInformationStatus.LAST_TRY;
				}
				
				pinInformation = new DefaultPinInformation(pinStatus, 0);
				pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
				listener.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);
			}


			// ABORT ends the entry after two updates with a user cancel, all synchronous, and true
			// stops the caller from scheduling any outcome.
			if (PaymentAccessoryBehavior.ABORT == DefaultMockConfiguration.getDefault().getPaymentAccessoryBehavior()) {
				sendPinUpdates(transaction, listener, 2);

				listener.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);
				
				handled = true;
			} else {
				// PIN_ASK_OK takes precedence over PIN_WRONG when both are set. It leaves handled
				// false, so the caller goes on to its background outcome.
				sendPinUpdates(transaction, listener, 4);
				
				if (options.contains(PaymentAccessoryOptions.PIN_ASK_OK)) {
					pinInformation = new DefaultPinInformation(PinInformationStatus.COMPLETED, 4);
					pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
					listener.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);
				} else {
					if (options.contains(PaymentAccessoryOptions.PIN_WRONG)) {
						pinInformation = new DefaultPinInformation(PinInformationStatus.INCORRECT, 4);
						pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
						listener.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);
					}
					
					// The status and AAC data are set before this method returns, while the
					// declined callback follows only after the configured long delay on a
					// background thread.
					declineTransaction(transaction);
					
					Task.callInBackground(new Callable<Object>() {
						@Override
						public Object call() {
							try {
								Thread.sleep(DefaultMockConfiguration.getDefault().getDelayLong());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							listener.declined(mAccessory, transaction);

							return null;
						}
					});
					
					handled = true;
				}
			}

			
		}
		
		return handled;
	}
	
	/**
	 * Sets DECLINED and stores fixed AAC TLV data through a wrapper around the transaction's
	 * current payment details, so those details must already be present.
	 */
	private void declineTransaction(DefaultTransaction transaction) {
		transaction.setStatus(TransactionStatus.DECLINED);
		PaymentDetailsIccWrapper detailsWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());

		detailsWrapper.setDataAac(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("8a0101")));
	}
	
	/**
	 * Only reports a TRANSACTION_ERROR failure to the given listener, or does nothing when it is
	 * null. Background tasks already scheduled still run and call the stored start listener.
	 */
	@Override
	public void abortTransaction(DefaultTransaction transaction, CardProcessingAbortTransactionListener listener) {

		if (listener != null) {
			listener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "DefaultTransaction aborted"));
		}
	}

	/**
	 * The selected application is not passed on, and the canned details still follow the
	 * configured scheme. Success with a null result is posted from a background thread, while the
	 * online authorization flow, PIN updates included, starts on the calling thread, so the two
	 * can arrive in either order.
	 */
	@Override
	public void continueTransactionWithAppSelection(final DefaultTransaction transaction, final ApplicationInformation application, final GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> listener) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				
				if (listener != null) {
					listener.onOperationSuccess(mAccessory, null);
				}
				
				return null;
			}
		});
		
		processOnlineAuthorization(transaction);
	}

	/**
	 * Confirms to the given listener from a background thread. After the long delay it approves
	 * the transaction, or for DECLINE_ONLINE sets DECLINED and reports the decline, through the
	 * stored start listener. This decline path stores no AAC data, unlike declineTransaction.
	 */
	@Override
	public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, final CardProcessingContinueTransactionListener listener) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				if (listener != null) {
					listener.success(mAccessory, transaction);
				}
				
				final MockConfiguration configuration = DefaultMockConfiguration.getDefault();

				if (startListener != null) {

					try {
						Thread.sleep(configuration.getDelayLong());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
										
					if (configuration.getPaymentAccessoryBehavior().equals(PaymentAccessoryBehavior.DECLINE_ONLINE)) {
						transaction.setStatus(TransactionStatus.DECLINED);
						startListener.declined(mAccessory, transaction);
					} else {
						startListener.approved(mAccessory, transaction);
					}
				}

				return null;
			}
		}).continueWith(new Continuation<Object, Object>() {
			@Override
			public Object then(Task<Object> task) {
				// report the task's error when it did not complete normally
				if (task.isCancelled() || task.isFaulted()) {
					startListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
				}

				return null;
			}
		});
	}
	
	@Override
	public void requestPIN(DefaultTransaction transaction, boolean retry, CardProcessingRequestPINListener listener) {
	}

	@Override
	public void setNewTransaction(DefaultTransaction transaction) {
	}
	
	/**
	 * Answers synchronously whatever interfaces and amount flag are passed. A MAGSTRIPE source
	 * yields canned track data with SRED data and KSN chosen by scheme; any other source reports
	 * an EMV card with no card information.
	 */
	@Override
	public void detectCardOnInterface(EnumSet<ActiveInterface> activeInterfaces, boolean showAmount, CardProcessingDetectCardListener listener) {
		MockConfiguration configuration = DefaultMockConfiguration.getDefault();
		if (configuration.getPaymentAccessorySource() == PaymentAccessorySource.MAGSTRIPE) {
			MagstripeInformation magstripeInformation;
			if (configuration.getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
				magstripeInformation = new MagstripeInformation(";510000*********0069=1412220085130111?<");
				magstripeInformation.setSredData("bb1380f00f839e062bfa1c47c0e9bb790ba11520bb29b0cd04acff8a6078dc1dbee66ddcefb2308caa8ff0812d864d9d");
				magstripeInformation.setSredKSN("ffff0203d1daa400000d");
			} else {
				magstripeInformation = new MagstripeInformation(";476173XXXXXX0671=15122201350607689?6");				
				magstripeInformation.setSredData("9ad308d38b76c96276e5630d4031c4fe51bebe68621100aa7cb7e684aa0d559c5b4c3e3edbe66635");
				magstripeInformation.setSredKSN("ffff0203d1daa4000009");
			}
			
			listener.success(mAccessory, CardType.MAGSTRIPE, magstripeInformation);
		}
		else {
			listener.success(mAccessory, CardType.EMV, null);
		}
	}
	
	/**
	 * The listener is stored first because every later callback path reads the field. With
	 * ICC_WITH_MULTIPLE_APPS, two applications for the configured scheme are offered and the flow
	 * waits for continueTransactionWithAppSelection; any other source goes straight on to
	 * authorization.
	 */
	@Override
	public void startTransaction(final DefaultTransaction transaction, final CardProcessingStartTransactionListener startListener, Integer callbackThreshold) {
		this.startListener = startListener;
		
		MockConfiguration configuration = DefaultMockConfiguration.getDefault();

		if (configuration.getPaymentAccessorySource() == PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS) {
			List<ApplicationInformation> apps = new ArrayList<ApplicationInformation>();

			if (configuration.getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
				apps.add(new DefaultApplicationInformation(0, "Mocked MasterCard", "a000000004101001"));
				apps.add(new DefaultApplicationInformation(1, "Mocked MasterCard Checkings", "a000000004101002"));
			}
			else {
				apps.add(new DefaultApplicationInformation(0, "Mocked VISA", "A000000003101001"));
				apps.add(new DefaultApplicationInformation(1, "Mocked VISA DEBIT", "A000000003101002"));
			}

			this.startListener.appSelection(mAccessory, transaction, apps);
		} else {
			processOnlineAuthorization(transaction);
		}
	}

	/**
	 * Reports card removal after the configured long delay from a background task. A null listener
	 * only gets the delay, with no callback.
	 */
	@Override
	public void detectCardRemoval(final CardProcessingRemoveCardListener listener) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
								
				try {
					Thread.sleep(DefaultMockConfiguration.getDefault().getDelayLong());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					listener.success(mAccessory);
				}

				return null;
			}
		});
	}

	@Override
	public void startNFCTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener) {
		
	}
	
}
