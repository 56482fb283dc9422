/*
 * Runs one card-present payment from reader connection to completion by registering itself as a
 * listener on the shared provider and reacting to its callbacks. The flow goes: connect the
 * accessory, run the configured process steps, look up or register the transaction, check for and
 * apply a reader update, then start the transaction. Transaction outcomes, and most errors after
 * connecting, trigger a disconnect, and the disconnect callback completes the process. Errors
 * before a connection exists complete it directly. All progress is reported through the shared
 * processState handler, which also owns the listener notifications.
 */
package io.mpos.cardpresent;

import bolts.Continuation;
import bolts.Task;

import android.graphics.Bitmap;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.displayupdate.DefaultDisplayUpdateSupportFactory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.provider.process.TransactionProcessHandler;
import io.mpos.parametersteps.ProcessParametersStepRunner;
import io.mpos.parametersteps.StepHandlerFactory;
import io.mpos.parametersteps.StepRunnerCallback;
import io.mpos.parametersteps.TransactionProcessContext;
import io.mpos.collections.BitmapConverter;
import io.mpos.collections.DisplayTextFormatter;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.MposHelper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProviderHelper;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.shared.transactions.helper.TransactionParametersHelper;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements every provider listener interface itself, so one registration in registerListeners
 * routes all reader, update, registration, lookup and transaction callbacks to this object until
 * releaseProcess unregisters it.
 */
public class CardPresentTransactionProcess implements AccessoryComponentListener,
	AccessoryConnectionStateListener, AccessoryUpdateListener, ProviderComponentListener,
	TransactionListener, TransactionLookupWithSessionIdentifierListener,
	TransactionRegisterListener, TransactionProcess {

	/**
	 * Incremented once per constructed process in initialize and decremented in releaseProcess, so
	 * it counts processes that have been created but not yet released; it is static and shared by
	 * all instances, hence atomic.
	 */
	public static AtomicInteger instanceCount = new AtomicInteger(0);

	/**
	 * Set by requestAbort and read after each connect-retry wait: when true, the retry loop stops
	 * and the process completes as ABORTED instead of reconnecting.
	 */
	protected boolean abortRequested;

	/**
	 * Null until connectToAccessory returns and again after releaseProcess; connectAccessory uses
	 * null to tell a first attempt from a retry.
	 */
	protected Accessory accessory;
	/**
	 * Built once in initialize and reused for every connect attempt and for choosing the retry
	 * delay in scheduleConnectRetry.
	 */
	protected AccessoryOptions accessoryOptions;

	/**
	 * May be null; posted runnables re-read this field when they run instead of capturing it.
	 */
	protected TransactionProcessListener listener;

	protected EventDispatcher eventDispatcher;

	protected ProviderWithServerSubsystem provider;

	/**
	 * When non-null the transaction is looked up instead of registered, and lookup callbacks for
	 * any other identifier are ignored.
	 */
	protected String sessionIdentifier;

	/**
	 * Null until registration or lookup succeeds, so the continueWith methods only make sense
	 * after that point.
	 */
	protected Transaction transaction;
	/**
	 * Holds a DefaultTransactionParameters built from the caller's parameters, or stays null when
	 * none were given; it is what registerTransaction sends.
	 */
	protected TransactionParameters transactionParameters;

	/**
	 * Never null after initialize; its steps run right after the reader connects.
	 */
	protected TransactionProcessParameters processParameters;

	/**
	 * Single source of the process state and details; every success, failure and completion path
	 * updates it, and it forwards changes to the listener.
	 */
	protected TransactionProcessHandler processState;

	protected Profiler profiler = Profiler.getInstance();

	/**
	 * Converts the template to transaction parameters and passes no accessory parameters, so the
	 * accessory options are derived from the family.
	 */
	@Deprecated
	public CardPresentTransactionProcess(AccessoryFamily accessoryFamily,
			TransactionProcessParameters processParameters,
			TransactionProcessListener listener, String sessionIdentifier,
			TransactionTemplate transactionParameters) {
		this.initialize(
				TransactionParametersHelper
						.createFromTransactionTemplate(transactionParameters),
				null, accessoryFamily, processParameters, listener,
				sessionIdentifier);
	}

	/**
	 * Passes a null family, so the accessory options are always built from accessoryParameters
	 * here.
	 */
	public CardPresentTransactionProcess(
			TransactionParameters transactionParameters,
			AccessoryParameters accessoryParameters,
			TransactionProcessParameters processParameters,
			TransactionProcessListener processListener,
			String sessionIdentifier) {
		this.initialize(transactionParameters, accessoryParameters, null,
				processParameters, processListener, sessionIdentifier);
	}

	/**
	 * Shared setup for both constructors; it requires a shared provider, and it registers the
	 * listeners before the state handler is created and set to INITIALIZED.
	 */
	private void initialize(TransactionParameters transactionParameters,
			AccessoryParameters parameters,
			AccessoryFamily accessoryFamily,
			TransactionProcessParameters processParameters,
			TransactionProcessListener listener,
			String sessionIdentifier) {
		CardPresentTransactionProcess.instanceCount.addAndGet(1);

		this.listener = listener;
		this.sessionIdentifier = sessionIdentifier;

		// A null argument falls back to the builder's default parameters, so
		// processParameters.getSteps() can be called later without a null check.
		if (processParameters != null) {
			this.processParameters = processParameters;
		} else {
			this.processParameters = new TransactionProcessParameters.Builder()
					.build();
		}

		// The shared provider must be both a ProviderWithServerSubsystem and a DefaultProvider;
		// the casts here and below throw ClassCastException otherwise.
		this.provider = (ProviderWithServerSubsystem) MposHelper
				.getSharedProvider();
		if (this.provider == null) {
			throw new IllegalStateException(
					"no provider to work with. You have to create a TransactionProvider first.");
		}
		this.eventDispatcher = ((DefaultProvider) this.provider)
				.getPlatformToolkit().getEventDispatcher();
		if (transactionParameters != null) {
			this.transactionParameters = new DefaultTransactionParameters(
					transactionParameters);
		}

		// Accessory parameters take precedence; the family is only used when no parameters were
		// given, as with the deprecated constructor.
		if (parameters != null) {
			this.accessoryOptions = ((DefaultProvider) this.provider)
					.getPlatformToolkit().createAccessoryOptions(parameters);
		} else {
			this.accessoryOptions = ((DefaultProvider) this.provider)
					.getPlatformToolkit().createAccessoryOptions(
							accessoryFamily);
		}

		// From here on, provider callbacks reach this instance until releaseProcess removes it.
		this.registerListeners();

		this.processState = new TransactionProcessHandler(
				CardPresentTransactionProcess.class.getSimpleName(), this,
				this.eventDispatcher, listener);
		this.processState.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED);

		this.abortRequested = false;
	}

	/**
	 * Used for both listener notifications and reconnect attempts, so that these run through the
	 * platform's dispatcher rather than on the calling thread.
	 */
	private void fireOnEventDispatcher(Runnable runnable) {
		this.eventDispatcher.fire(runnable);
	}

	/**
	 * Runs the configured steps against a context that exposes the transaction parameters and the
	 * connected accessory and lets steps set state details. On success it continues with
	 * initiateTransaction; on error it disconnects, records the failure and completes at once,
	 * without waiting for the disconnect callback.
	 */
	private void runProcessSteps() {
		new ProcessParametersStepRunner(
				new StepHandlerFactory(),
				new StepRunnerCallback() {

					@Override
					public void onComplete() {
						CardPresentTransactionProcess.this
								.initiateTransaction();
					}

					@Override
					public void onError(MposError error) {
						CardPresentTransactionProcess.this.provider
								.disconnectFromAccessory(CardPresentTransactionProcess.this.accessory);

						CardPresentTransactionProcess.this.processState
								.fail(error);
						CardPresentTransactionProcess.this.completeProcess();
					}

				}, new TransactionProcessContext() {

					@Override
					public TransactionParameters getTransactionParameters() {
						return CardPresentTransactionProcess.this.transactionParameters;
					}

					@Override
					public void setState(TransactionProcessDetailsStateDetails state) {
						CardPresentTransactionProcess.this.processState
								.updateDetails(state);
					}

					@Override
					public Accessory getAccessory() {
						return CardPresentTransactionProcess.this.accessory;
					}

				}).execute(this.processParameters.getSteps());
	}

	/**
	 * Reports CONNECTING_TO_ACCESSORY only when no accessory is held; a retry after a returned
	 * accessory keeps the WAITING_FOR_READER details set by scheduleConnectRetry. The result
	 * arrives through onAccessoryConnectSuccess or onAccessoryConnectFailure.
	 */
	private void connectAccessory() {
		if (this.accessory == null) {
			this.processState
					.updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
		}

		this.accessory = this.provider.connectToAccessory(this.accessoryOptions);
	}

	/**
	 * Reached only through onAccessoryUpdateSuccess, so a transaction and a checked, up-to-date
	 * accessory are in place by then.
	 */
	private void startTransaction() {
		this.processState
				.updateDetails(TransactionProcessDetailsStateDetails.PROCESSING);
		this.provider.startTransaction(this.transaction, this.accessory);
	}

	/**
	 * Clearing the accessory makes getAccessory return null after completion, and unregistering
	 * stops further provider callbacks from reaching this finished process.
	 */
	private void releaseProcess() {
		this.accessory = null;

		this.unregisterListeners();

		CardPresentTransactionProcess.instanceCount.decrementAndGet();
	}

	/**
	 * Waits on a background thread for a delay that depends on the connection type, then either
	 * completes as aborted, if requestAbort was called during the wait, or posts a new connect
	 * attempt to the event dispatcher. No attempt count is kept: the loop repeats until the reader
	 * is found, another error occurs, or an abort is requested.
	 */
	private void scheduleConnectRetry() {
		// stay in connecting state
		this.processState
				.updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER);

		final long timeout = ProviderHelper
				.getTimeoutAfterConnectFailure(this.accessoryOptions
						.getConnectionType());

		Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws InterruptedException {
				Thread.sleep(timeout);
				return null;
			}

		}).continueWith(new Continuation<Void, Void>() {

			@Override
			public Void then(Task<Void> task) {
				if (CardPresentTransactionProcess.this.abortRequested) {
					CardPresentTransactionProcess.this.processState
							.updateDetails(TransactionProcessDetailsStateDetails.ABORTED);
					CardPresentTransactionProcess.this.completeProcess();
				} else {
					CardPresentTransactionProcess.this
							.fireOnEventDispatcher(new Runnable() {

								@Override
								public void run() {
									CardPresentTransactionProcess.this
											.connectAccessory();
								}
							});
				}

				return null;
			}

		});
	}

	/**
	 * Entry point to call once after construction; the profiler measurement begun here is ended in
	 * completeProcess.
	 */
	public void startProcess() {
		this.profiler
				.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

		this.profiler
				.beginMeasurement(
						Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
						"starting transaction using process "
								+ CardPresentTransactionProcess.this);

		this.startConnection();
	}

	/**
	 * Adds seven listener registrations, which must be kept in step with unregisterListeners so
	 * that none outlives the process.
	 */
	protected void registerListeners() {
		this.provider.addTransactionListener(this);
		this.provider.addTransactionRegisterListener(this);
		this.provider.addAccessoryUpdateListener(this);
		this.provider.addAccessoryConnectionStateListener(this);
		this.provider.addAccessoryComponentListener(this);
		this.provider.addProviderComponentListener(this);

		this.provider.addTransactionLookupWithSessionIdentifierListener(this);
	}

	/**
	 * Answers onCustomerVerificationRequired by building an identification response and continuing
	 * the current transaction with it.
	 */
	@Override
	public void continueWithCustomerIdentityVerified(boolean identityVerified) {
		TransactionActionResponse response = this.provider
				.getTransactionActionResponseFactory()
				.createResponseForIdentificationAction(identityVerified);
		this.provider.continueTransaction(this.transaction,
				TransactionAction.CUSTOMER_IDENTIFICATION, response);
	}

	/**
	 * Converts the bitmap to bytes and delegates to the byte-array overload.
	 */
	@Override
	public void continueWithCustomerSignature(Bitmap signature,
			boolean signatureApproved) {
		byte[] signatureBytes = BitmapConverter.toBytes(signature);
		this.continueWithCustomerSignature(signatureBytes, signatureApproved);
	}

	/**
	 * Answers onCustomerSignatureRequired with the captured signature and the approval flag.
	 */
	@Override
	public void continueWithCustomerSignature(byte[] signature,
			boolean signatureApproved) {
		TransactionActionResponse response = this.provider
				.getTransactionActionResponseFactory()
				.createResponseForSignatureAction(signature,
						signatureApproved);
		this.provider.continueTransaction(this.transaction,
				TransactionAction.CUSTOMER_SIGNATURE, response);
	}

	/**
	 * Uses the same CUSTOMER_SIGNATURE action as an on-screen signature, but with a response
	 * stating that the signature is collected on the receipt.
	 */
	@Override
	public void continueWithCustomerSignatureOnReceipt() {
		TransactionActionResponse response = this.provider
				.getTransactionActionResponseFactory()
				.createResponseForSignatureOnReceiptAction();
		this.provider.continueTransaction(this.transaction,
				TransactionAction.CUSTOMER_SIGNATURE, response);

	}

	/**
	 * Answers onApplicationSelectionRequired with the chosen entry from the list that was passed
	 * to the listener.
	 */
	@Override
	public void continueWithSelectedApplication(
			ApplicationInformation selectedApplication) {
		TransactionActionResponse response = this.provider
				.getTransactionActionResponseFactory()
				.createResponseForApplicationSelection(selectedApplication);
		this.provider.continueTransaction(this.transaction,
				TransactionAction.APPLICATION_SELECTION, response);
	}

	/**
	 * Removes exactly the seven registrations made in registerListeners.
	 */
	protected void unregisterListeners() {
		this.provider.removeTransactionListener(this);
		this.provider.removeTransactionRegisterListener(this);
		this.provider.removeAccessoryUpdateListener(this);
		this.provider.removeAccessoryConnectionStateListener(this);
		this.provider.removeAccessoryComponentListener(this);
		this.provider.removeProviderComponentListener(this);

		this.provider
				.removeTransactionLookupWithSessionIdentifierListener(this);
	}

	/**
	 * Overridable hook for how the process begins connecting; by default it makes a single connect
	 * attempt.
	 */
	protected void startConnection() {
		this.connectAccessory();
	}

	/**
	 * Called when the process steps complete; either branch reports its result through the lookup
	 * or registration callbacks, which both continue with the accessory update check.
	 */
	public void initiateTransaction() {
		if (this.sessionIdentifier != null) {
			this.processState
					.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING);
			this.provider.lookupTransactionWithSessionIdentifier(
					this.sessionIdentifier);
		} else {
			this.processState
					.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING);
			this.provider.registerTransaction(this.transactionParameters);
		}
	}

	/**
	 * Sets the final information only when no error was recorded: a DECLINED state gets the
	 * transaction's status-details code as a string, and every other error-free end passes null.
	 * It then ends the profiler measurement, marks the handler complete and releases listeners,
	 * the accessory and the instance count.
	 */
	protected void completeProcess() {
		if (this.processState.isErrorFree()) {
			String information = null;
			// DECLINED is only set in onTransactionStateChange for an ENDED transaction, so
			// transaction is non-null whenever this branch reads it.
			if (this.processState.getDetails().getState() == TransactionProcessDetailsState.DECLINED) {
				information = new DTOConversionHelper()
						.createTransactionStatusDetailsCodeString(
								this.transaction.getStatusDetails().getCode());
			}

			this.processState.updateInformation(information);
		}

		if (this.transaction != null) {
			this.profiler
					.endMeasurement(
							Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
							"completed transaction with result "
									+ this.transaction
											.getStatus());
		} else {
			this.profiler
					.endMeasurement(
							Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
							"completed without transaction");
		}

		this.profiler
				.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

		this.processState.complete();
		this.releaseProcess();
	}

	/**
	 * @return the accessory used in this process. Returns
	 *         <code>null</code> if no accessory has been requested yet or the
	 *         process has completed.
	 */
	@Override
	public Accessory getAccessory() {
		return this.accessory;
	}

	/**
	 * Delegates to the handler, so it reflects every state and details update made by the
	 * callbacks.
	 */
	@Override
	public TransactionProcessDetails getDetails() {
		return this.processState.getDetails();
	}

	/**
	 * @return the transaction, which is related to this process. Returns <code>null</code> if it is too soon to access the transaction.
	 */
	@Override
	public Transaction getTransaction() {
		return this.transaction;
	}

	@Override
	public void onAccessoryBatteryEvent(Accessory accessory,
			AccessoryBatteryState accessoryBatteryState, int percentage) {
		// ignore
	}

	/**
	 * Records the error but does not complete; the process stays open until another callback ends
	 * it.
	 */
	@Override
	public void onAccessoryCancelConnectFailure(Accessory accessory,
			MposError error) {
		this.processState.fail(error);
	}

	/**
	 * Completes directly without a disconnect, since the connection was never established.
	 */
	@Override
	public void onAccessoryCancelConnectSuccess(Accessory accessory) {
		this.processState.updateDetails(TransactionProcessDetailsStateDetails.ABORTED);
		this.completeProcess();
	}

	@Override
	public void onAccessoryCardEvent(Accessory accessory,
			AccessoryCardEvent eventType) {
		// ignore
	}

	/**
	 * Records the failure and disconnects; onAccessoryDisconnectSuccess or
	 * onAccessoryDisconnectFailure then completes the process.
	 */
	@Override
	public void onAccessoryCheckUpdateFailure(Accessory accessory,
			MposError error) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"acc checkupdate failure=" + error);
		this.processState.fail(error);
		this.provider.disconnectFromAccessory(accessory);
	}

	/**
	 * NO_UPDATE_AVAILABLE skips straight to onAccessoryUpdateSuccess, which starts the
	 * transaction; an update in the grace period is installed just like a required one. Any other
	 * status changes nothing, leaving the process waiting.
	 */
	@Override
	public void onAccessoryCheckUpdateSuccess(Accessory accessory,
			AccessoryUpdateRequirement updateRequirement) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"acc checkUpdate success");
		AccessoryUpdateRequirementStatus updateRequirementStatus = updateRequirement.getUpdateRequirementStatus();
		switch (updateRequirementStatus) {
		case NO_UPDATE_AVAILABLE:
			this.onAccessoryUpdateSuccess(accessory);
			break;
		case UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD:
		case UPDATE_AVAILABLE_AND_REQUIRED:
			this.processState
					.updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING);
			this.provider.updateAccessory(accessory);
			break;
		default:
			// ignore all other cases
			break;
		}
	}

	/**
	 * Only ACCESSORY_NOT_FOUND is retried; any other error fails and completes at once, with no
	 * disconnect because nothing is connected.
	 */
	@Override
	public void onAccessoryConnectFailure(MposError error) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"acc connect failure=" + error);
		if (error.getErrorType() == ErrorType.ACCESSORY_NOT_FOUND) {
			// retry
			this.scheduleConnectRetry();
		} else {
			this.processState.fail(error);
			this.completeProcess();
		}
	}

	@Override
	public void onAccessoryConnectSuccess(Accessory accessory) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(), "acc connect");
		// Stored before the steps run, because the step context's getAccessory reads this field.
		this.accessory = accessory;

		this.runProcessSteps();
	}

	/**
	 * Completes even though the disconnect failed, so the process always ends after a disconnect
	 * attempt.
	 */
	@Override
	public void onAccessoryDisconnectFailure(Accessory accessory,
			MposError error) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"acc disconnect failure=" + error);
		this.processState.fail(error);
		this.completeProcess();
	}

	/**
	 * Final step of every path that disconnects; completion uses whatever state or error was
	 * recorded before the disconnect.
	 */
	@Override
	public void onAccessoryDisconnectSuccess(Accessory accessory) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"acc disconnect");
		this.completeProcess();
	}

	@Override
	public void onAccessoryKeyEvent(Accessory accessory,
			AccessoryKeyEvent eventType) {
		// ignore
	}

	@Override
	public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
		// ignore
	}

	/**
	 * Records the failure and disconnects, like a failed update check.
	 */
	@Override
	public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"acc update failure=" + error);
		this.processState.fail(error);
		this.provider.disconnectFromAccessory(accessory);
	}

	/**
	 * Reached either after a real update or directly from the update check when none is available.
	 */
	@Override
	public void onAccessoryUpdateSuccess(Accessory accessory) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"acc update success");
		this.startTransaction();
	}

	/**
	 * Forwards the reader's display lines as state information. PIN prompts replace the reader
	 * lines with text built from the PIN information and force the details to
	 * PROCESSING_WAITING_FOR_PIN; other types keep the current details.
	 */
	@Override
	public void onDisplayUpdate(String[] lines, DisplayUpdateType type,
			DisplayUpdateSupport displayUpdateSupport) {
		TransactionProcessDetailsStateDetails details = this.processState
				.getDetails().getStateDetails();
		if (type == DisplayUpdateType.PIN) {
			lines = DefaultPinInformation.constructPINEntryText(
					new DefaultDisplayUpdateSupportFactory()
							.createPINDisplayUpdateSupport(displayUpdateSupport)
							.getPinInformation(), 40,
					AbstractProvider.DefaultLocale);
			details = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;
		}

		// A null transaction, as during connecting or updating, still lets the display text
		// through.
		if (this.transaction == null
				|| this.transaction.getState() != TransactionState.ENDED) {
			// no need to update the display after the transaction finished
			this.processState.updateDetailsWithInfo(details,
					DisplayTextFormatter.format(lines));
		}
	}

	@Override
	public void onTransactionAbortFailure(Transaction transaction,
			MposError error) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"tx abort failure");
		// The transaction keeps running; its own outcome disconnects and completes the process.
	}

	/**
	 * Only logs; the outcome of the abort arrives later through onTransactionAborted and the
	 * state-change callback.
	 */
	@Override
	public void onTransactionAbortSuccess(Transaction transaction) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"tx abort success");
	}

	/**
	 * Records no error, so completeProcess, reached through the disconnect callback, treats the
	 * run as error-free with the ABORTED state set earlier.
	 */
	@Override
	public void onTransactionAborted(Transaction transaction) {
		Log.d(CardPresentTransactionProcess.class.getSimpleName(),
				"transaction aborted");

		this.provider.disconnectFromAccessory(this.accessory);
	}

	@Override
	public void onTransactionActionRequired(final Transaction transaction,
			final TransactionAction action,
			final TransactionActionSupport actionSupport) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"tx action required");
		// The state update happens synchronously. The listener call below is posted to the event
		// dispatcher and reads the listener field only when it runs, so a listener set in
		// between is the one that is used, and none is called once it has been removed. Actions
		// other than the three below are not forwarded.
		this.processState.updateStateIfPrompted(
				TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING);
		this.fireOnEventDispatcher(new Runnable() {
			@Override
			public void run() {
				if (CardPresentTransactionProcess.this.listener == null) {
					return;
				}
				if (TransactionAction.CUSTOMER_SIGNATURE
						.equals(action)) {
					CardPresentTransactionProcess.this.listener
							.onCustomerSignatureRequired(
									CardPresentTransactionProcess.this,
									transaction);
				} else if (TransactionAction.CUSTOMER_IDENTIFICATION
						.equals(action)) {
					CardPresentTransactionProcess.this.listener
							.onCustomerVerificationRequired(
									CardPresentTransactionProcess.this,
									transaction);
				} else if (TransactionAction.APPLICATION_SELECTION
						.equals(action)) {
					// The factory turns the generic action support into the application-selection
					// form so that its list of applications can be handed to the listener.
					ApplicationSelectionTransactionActionSupport applicationActionSupport = new DefaultTransactionActionSupportFactory()
							.createApplications(action, actionSupport);

					CardPresentTransactionProcess.this.listener
							.onApplicationSelectionRequired(
									CardPresentTransactionProcess.this,
									transaction,
									applicationActionSupport
											.getApplications());
				}

			}
		});
	}

	/**
	 * The APPROVED state was already set by onTransactionStateChange for ENDED; this callback only
	 * ends the reader connection.
	 */
	@Override
	public void onTransactionApproved(Transaction transaction) {
		Log.d(CardPresentTransactionProcess.class.getSimpleName(),
				"transaction approved");

		// final disconnect
		this.provider.disconnectFromAccessory(this.accessory);
	}

	/**
	 * The DECLINED state was already set from the ENDED state change; completeProcess later adds
	 * the decline code as information.
	 */
	@Override
	public void onTransactionDeclined(Transaction transaction) {
		Log.d(CardPresentTransactionProcess.class.getSimpleName(),
				"transaction declined");

		// final disconnect
		this.provider.disconnectFromAccessory(this.accessory);
	}

	@Override
	public void onTransactionFailure(Transaction transaction, MposError error) {
		Log.d(CardPresentTransactionProcess.class.getSimpleName(),
				"transaction failure");
		// Recorded before the disconnect so that completeProcess sees an error and skips setting
		// the decline information.
		this.processState.fail(error);

		// final disconnect
		this.provider.disconnectFromAccessory(this.accessory);
	}

	@Override
	public void onTransactionLookupWithSessionIdentifierFailure(
			String sessionIdentifier, MposError error) {
		// Lookup callbacks are shared by all listeners, so only the result for this process's own
		// session identifier is acted on.
		if (this.sessionIdentifier != null
				&& this.sessionIdentifier.equals(sessionIdentifier)) {
			Log.i(CardPresentTransactionProcess.class.getSimpleName(),
					"tx lookup failure=" + error);
			this.processState.fail(error);
			this.provider.disconnectFromAccessory(this.accessory);
		}
	}

	@Override
	public void onTransactionLookupWithSessionIdentifierSuccess(
			String sessionIdentifier, Transaction transaction) {
		if (this.sessionIdentifier != null
				&& this.sessionIdentifier.equals(sessionIdentifier)) {
			Log.i(CardPresentTransactionProcess.class.getSimpleName(),
					"tx lookup success");
			// Continues exactly as after registration, with the update check for the connected
			// accessory.
			this.transaction = transaction;
			this.processState.setTransaction(transaction);
			this.provider.checkUpdateRequirementForAccessory(this.accessory);
		}
	}

	/**
	 * Not filtered, unlike the lookup callbacks; any registration failure delivered here fails
	 * this process and disconnects.
	 */
	@Override
	public void onTransactionRegisterFailure(MposError error) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"tx registration failure=" + error);
		this.processState.fail(error);
		this.provider.disconnectFromAccessory(this.accessory);
	}

	@Override
	public void onTransactionRegisterSuccess(Transaction transaction) {
		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"tx registration success");
		this.transaction = transaction;
		this.processState.setTransaction(transaction);

		// Only listeners that implement the registration subtype are told about the registration;
		// the call is posted, and the update check below starts without waiting for it.
		if (this.listener instanceof TransactionProcessWithRegistrationListener) {
			this.fireOnEventDispatcher(new Runnable() {

				@Override
				public void run() {
					if (CardPresentTransactionProcess.this.listener == null) {
						return;
					}
					((TransactionProcessWithRegistrationListener) CardPresentTransactionProcess.this.listener)
							.onRegistered(CardPresentTransactionProcess.this,
									CardPresentTransactionProcess.this.transaction);
				}
			});
		}

		this.provider.checkUpdateRequirementForAccessory(this.accessory);
	}

	/**
	 * Maps transaction states to process state and details, defaulting both to PROCESSING. IDLE
	 * and a null state change nothing, AWAITING_PIN changes only the details, and an ENDED status
	 * outside the four handled ones stays PROCESSING. For example, ENDED with status DECLINED
	 * gives DECLINED and DECLINED, which completeProcess later reads.
	 */
	@Override
	public void onTransactionStateChange(Transaction transaction,
			TransactionState state, boolean isErrorFree) {
		TransactionProcessDetailsState processState = TransactionProcessDetailsState.PROCESSING;
		TransactionProcessDetailsStateDetails details = TransactionProcessDetailsStateDetails.PROCESSING;

		if (state != null) {
			// Reads the transaction's status and status-details code, so a non-null state requires
			// a non-null transaction with status details.
			Log.d(CardPresentTransactionProcess.class.getSimpleName(),
					"--> Transaction State: " + state + " status:"
							+ transaction.getStatus() + " status code:"
							+ transaction.getStatusDetails().getCode().name());

			switch (state) {
			case UNKNOWN:
				processState = TransactionProcessDetailsState.FAILED;

				details = TransactionProcessDetailsStateDetails.FAILED;
				break;
			case IDLE:
				return;
			case AWAITING_CARD:
				processState = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;

				details = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
				break;
			case AWAITING_CARD_REMOVAL:
				processState = TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;

				details = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_REMOVAL;
				break;
			case AWAITING_PIN:
				details = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;
				break;
			case AWAITING_APPLICATION_SELECTION:
				details = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
				break;
			case AWAITING_COMPLETION:
				details = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
				break;
			case ENDED:
				if (TransactionStatus.APPROVED.equals(transaction.getStatus())) {
					processState = TransactionProcessDetailsState.APPROVED;

					details = TransactionProcessDetailsStateDetails.APPROVED;

				} else if (TransactionStatus.DECLINED.equals(transaction
						.getStatus())) {
					processState = TransactionProcessDetailsState.DECLINED;

					details = TransactionProcessDetailsStateDetails.DECLINED;
				} else if (TransactionStatus.ABORTED.equals(transaction
						.getStatus())) {
					processState = TransactionProcessDetailsState.ABORTED;

					details = TransactionProcessDetailsStateDetails.ABORTED;
				} else if (TransactionStatus.ERROR.equals(transaction
						.getStatus())) {
					processState = TransactionProcessDetailsState.FAILED;

					details = TransactionProcessDetailsStateDetails.FAILED;
				}
				break;
			default:
				break;
			}

			this.processState.updateState(processState, details);
		}
	}

	/**
	 * Clears both this field and the handler's listener, so runnables already posted see null and
	 * return without calling anything.
	 */
	@Override
	public void removeTransactionProcessListener() {
		this.listener = null;
		if (this.processState != null) {
			this.processState.setListener((TransactionProcessListener) null);
		}
	}

	/**
	 * Returns true when a cancel or abort request was sent, not when the abort succeeded; the
	 * result arrives through the cancel-connect or transaction callbacks. For example, a running
	 * transaction on a connected reader that canBeAborted is aborted and true is returned; with no
	 * transaction and a connected reader, false is returned.
	 */
	@Override
	public boolean requestAbort() {
		boolean result = true;

		Log.i(CardPresentTransactionProcess.class.getSimpleName(),
				"transaction=" + this.transaction + " accessory="
						+ this.accessory + " details="
						+ this.processState.getDetails());

		// Set before anything else so that a connect retry waiting in scheduleConnectRetry stops
		// even when no request below is sent.
		this.abortRequested = true;

		// A null accessory or one in the UNKNOWN or DISCONNECTED state counts as not connected;
		// cancelling a connect also requires the process state to still be
		// CONNECTING_TO_ACCESSORY.
		boolean disconnected = this.accessory == null
				|| this.accessory.getConnectionState().equals(
						AccessoryConnectionState.UNKNOWN)
				|| this.accessory.getConnectionState().equals(
						AccessoryConnectionState.DISCONNECTED);
		boolean stillConnecting = disconnected
				&& this.processState.getDetails().getState() == TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY;

		if (stillConnecting) {
			this.provider.cancelConnectToAccessory(this.accessory);
		} else if (this.transaction != null && this.transaction.canBeAborted()) {
			this.provider.abortTransaction(this.transaction);
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Updates both this field and the handler, so posted runnables and state notifications use the
	 * new listener.
	 */
	@Override
	public void setTransactionProcessListener(TransactionProcessListener listener) {
		this.listener = listener;
		if (this.processState != null) {
			this.processState.setListener(listener);
		}
	}
}
