/*
 * Runs the provider side of card payments: connecting to accessories, checking and applying
 * accessory updates, and running card transactions, plus server lookups, refunds, registrations
 * and receipts. Nearly every public method does its work in a Bolts background task. A chained
 * continuation turns a thrown exception or a cancellation into the matching failure event, so
 * results reach callers only through the inherited internal event queue. The shared
 * ResourceHandler records which accessory is bound to a workflow or a transaction, and new work on
 * an accessory that is already in use is refused with ACCESSORY_BUSY. A card transaction runs
 * startTransaction, then startTransaction_queued, then the update and whitelist check, then the
 * transaction workflow. Each ending goes through returnTransactionSuccess or
 * returnTransactionFailure, which show the idle screen, detach the transaction and close the
 * profiler measurement.
 */
package io.mpos.shared.provider;

import bolts.Continuation;
import bolts.Task;

import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.processing.base.callbacks.TransactionListener2;
import io.mpos.processing.base.callbacks.TransactionCallback;
import io.mpos.processing.base.callbacks.ReceiptListener;
import io.mpos.processing.base.callbacks.FilteredTransactionsListener;
import io.mpos.processing.base.callbacks.ReceiptRequestListener;
import io.mpos.processing.workflow.accessory.AuthenticationWorkflow;
import io.mpos.processing.workflow.accessory.AccessoryCheckUpdateWorkflow;
import io.mpos.processing.workflow.accessory.AccessoryStateWorkflow;
import io.mpos.processing.workflow.accessory.AccessoryUpdateWorkflow;
import io.mpos.workflow.AbstractWorkflow;
import io.mpos.processing.workflow.abort.TransactionAbortListener;
import io.mpos.workflow.WorkflowStateListener;
import io.mpos.workflow.WorkflowFactory;
import io.mpos.processing.workflow.transaction.TransactionWorkflow;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.AccessoryOptionsFactory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.DefaultTransactionActionResponseDataFactory;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.shared.transactions.helper.TransactionParametersHelper;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptFactory;
import io.mpos.transactions.receipts.ReceiptType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class DefaultProvider extends AbstractProvider {

    private final String TAG = DefaultProvider.class.getSimpleName();

    /**
     * Shared by every provider instance in the process. It is replaced only through
     * setProviderLocalConfiguration, and only when debugBuild is set.
     */
    private static ProviderLocalConfiguration providerLocalConfiguration = new ProviderLocalConfiguration();

    /**
     * Static, so each provider constructed overwrites it from its own platform toolkit and the
     * most recent constructor wins. It stays false until the first provider is built, so
     * setProviderLocalConfiguration does nothing before then.
     */
    private static boolean debugBuild = false;

    /**
     * Tracks which accessories are connected and which are attached to a workflow or a
     * transaction. The busy checks in startTransaction_queued, cancelConnectToAccessory,
     * updateAccessory and the state and update-check methods all read it.
     */
    private ResourceHandler mResourceHandler;

    /**
     * The process-wide profiler singleton. Operations below bracket their work with begin and end
     * measurements in one category and persist the data at the end of most flows.
     */
    private Profiler mProfiler = Profiler.getInstance();

    private WorkflowFactory mWorkflowFactory;
    private PaymentDetailsFactory mPaymentDetailsFactory;
    private TransactionActionResponseFactory mTransactionActionResponseDataFactory;
    private TransactionActionSupportFactory mTransactionActionSupportFactory;
    private ReceiptFactory mReceiptFactory;

    /**
     * Kept so the processors created in the constructor and callers of getProviderOptions see the
     * same options object.
     */
    private final ProviderOptions mProviderOptions;

    /**
     * Base class fields such as mPlatformToolkit are set up by the super call before any of the
     * assignments below read them.
     */
    public DefaultProvider(final PlatformToolkit platformToolkit, final ProviderOptions giveProviderOptions) {
        super(platformToolkit, giveProviderOptions);
        Log.doLogSensitive(TAG, "Created Provider using: " + giveProviderOptions.getProviderMode(), 3);
        // Writes a static field from an instance constructor, so a later provider with a different
        // toolkit flips the debug gate for all providers.
        debugBuild = platformToolkit.isDebugBuild();
        mProviderOptions = giveProviderOptions;
        mSupportedActions = giveProviderOptions.getSupportedActions();
        mProviderMode = giveProviderOptions.getProviderMode();
        mPaymentDetailsFactory = new DefaultPaymentDetailsFactory();
        mTransactionActionResponseDataFactory = new DefaultTransactionActionResponseDataFactory();
        mTransactionActionSupportFactory = new DefaultTransactionActionSupportFactory();
        mReceiptFactory = null;
        // The handler is given this provider; it must exist before any method that calls attach,
        // detach or the busy checks.
        mResourceHandler = new ResourceHandler(this);
        mWorkflowFactory = new WorkflowFactory();

        // ProviderHelper chooses each processor from the device information, this provider and the
        // options. The inherited fields it fills are what the lookup, query, refund, registration
        // and receipt methods below call into.
        mAccessoryProcessor = ProviderHelper.createAccessoryProcessor(mPlatformToolkit.getDeviceInformation(), this, mProviderOptions);
        mTransactionProcessor = ProviderHelper.createTransactionProcessor(mPlatformToolkit.getDeviceInformation(), this, mProviderOptions);
        mTransactionQueryProcessor = ProviderHelper.createTransactionQueryProcessor(mPlatformToolkit.getDeviceInformation(), this, mProviderOptions);

        // Points the singleton profiler at this provider. With several providers, the profiler
        // ends up tied to the one constructed last.
        mProfiler.setProvider(this);
        mProfiler.setTriggerSource(Profiler.TriggerSource.PROVIDER);
    }

    /**
     * Unbinds a finished transaction from its workflows, accessory and provider, then releases it
     * in the resource handler. Both the success and failure endings call it after the idle screen
     * has been handled.
     */
    private void clearTransaction(final DefaultTransaction transaction) {
        // Sampled before any reference is nulled, so the check at the end can tell whether
        // clearing changed the transaction's abortability.
        final boolean idleScreenOrRemoval30BeforeClear = transaction.canBeAborted();

        // Captured before setAccessory(null) because detachTransaction below still needs the
        // accessory the transaction ran on.
        final AbstractPaymentAccessory accessory = transaction.getAccessory();

        transaction.setWorkflowInteraction(null);
        transaction.setWorkflowAbort(null);
        transaction.setAccessory(null);
        transaction.setProvider(null);

        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        // After this detach the accessory no longer counts as used for a transaction, so a new
        // startTransaction on it can pass the busy checks.
        mResourceHandler.detachTransaction(transaction, accessory);

        // The event fires only when abortability really changed. For example, if the flag was true
        // before clearing and false after, listeners get one TransactionStateChangedBusEvent with
        // false; if it was already false, nothing is posted.
        if (idleScreenOrRemoval30BeforeClear != transaction.canBeAborted()) {
            // abort state change -> fire event
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction, transaction.getState(), transaction.canBeAborted()));
        }
    }

    /**
     * Acts only on a connected accessory. With a card still inserted, the idle screen timer is
     * armed to start after the card is removed; with no card, the timer flag is cleared and the
     * idle screen is requested after its timeout. A null accessory also takes the warning branch,
     * for example when startTransaction_queued rejects a transaction before setAccessory was ever
     * called.
     */
    private void displayIdleScreenConditionalOrWaitForCardRemoval(final PaymentAccessory accessory) {
        if (accessory != null && AccessoryConnectionState.CONNECTED.equals(accessory.getConnectionState())) {
            if (accessory.isCardPresent()) {
                Log.t(TAG, "setting idle screen timer to fire after removal");
                accessory.showIdleScreenTimerAfterCardRemoval(true);
            } else {
                Log.t(TAG, "setting idle screen timer to fire now");
                accessory.showIdleScreenTimerAfterCardRemoval(false);
                accessory.getDisplayModule().displayIdleScreenAfterTimeout();
            }
        }
        else {
            Log.w(TAG, "Trying to show an idle screen on a disconnected accessory. Ignored.");
        }
    }

    /**
     * Builds a new object on every call, so two calls never return the same instance.
     */
    @SuppressWarnings("unused")
    public static ProviderLocalConfiguration getProviderLocalConfiguration() {
        return new ProviderLocalConfiguration(providerLocalConfiguration); // copy before giving away
    }

    /**
     * Reports ACCESSORY_BUSY when a transaction holds the accessory. Otherwise it runs a
     * check-update workflow and forwards its outcome to the event queue. It runs on the caller's
     * thread, so the cast below throws to the caller if the accessory is not an
     * AbstractPaymentAccessory.
     */
    private void internalCheckUpdateRequirementForAccessory(final Accessory accessory) {

        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            DefaultMposError mposError = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
            mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, mposError);
        }
        else {
            final AccessoryCheckUpdateWorkflow workflow = mWorkflowFactory.createCheckUpdateWorkflow(this, (AbstractPaymentAccessory) accessory);
            // Attached before the check starts so the accessory counts as in a workflow while the
            // check runs. Each result branch detaches it before reporting, which frees the
            // accessory by the time the listener hears the outcome.
            mResourceHandler.attachWorkflow(workflow, accessory);

            mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK, "starting update check for accessory");
            workflow.checkUpdate(new AccessoryUpdateListener() {

                @Override
                public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError mposError) {

                    // The failure branch both ends the measurement and persists profiler data. The
                    // success branch only ends the measurement.
                    mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE_CHECK, mposError.toString());
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);

                    mResourceHandler.detachWorkflow(workflow, accessory);
                    mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, mposError);
                }

                @Override
                public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement) {
                    mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK, "completed check for accessory with status '" + updateRequirement.getUpdateRequirementStatus() + "', components '" + updateRequirement.getUpdateRequirementComponents() + "'");

                    mResourceHandler.detachWorkflow(workflow, accessory);
                    mInternalEventQueue.onAccessoryCheckUpdateSuccess(accessory, updateRequirement);
                }

                // checkUpdate reports through the check callbacks, so the two update callbacks are
                // left empty here.
                @Override
                public void onAccessoryUpdateSuccess(Accessory accessory) { }

                @Override
                public void onAccessoryUpdateFailure(Accessory accessory, MposError mposError) { }
            });
        }
    }

    /**
     * Called only from inside fetchReceiptForTransaction's background task. Anything the validator
     * throws therefore reaches that task's continuation and is turned into a fetch failure event,
     * not an exception for the caller.
     */
    private void internalFetchReceiptForTransaction(final ReceiptType type, final String transactionIdentifier) {

        ParameterValidator.checkNull(Arrays.asList(new Object[]{type}), Arrays.asList("type"));
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier), Arrays.asList("transactionIdentifier"));

        // The inherited DefaultLocale is checked, falling back to its language, and then formatted
        // for the API. The receipt server request carries this string.
        final String apiFormattedLocaleString = LocalizationServer.getInApiFormat(LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(DefaultLocale));
        mTransactionQueryProcessor.getReceipt(type, transactionIdentifier, apiFormattedLocaleString, new ReceiptListener() {

            @Override
            public void failure(ReceiptType receiptType, String s, MposError mposError) {
                mInternalEventQueue.onFetchReceiptForTransactionFailure(receiptType, s, mposError);
            }

            @Override
            public void success(ReceiptType receiptType, String s, Receipt receipt) {
                mInternalEventQueue.onFetchReceiptForTransactionSuccess(receiptType, s, receipt);
            }
        });
    }

    /**
     * Like the fetch above, it runs inside the caller's background task. Both the identifier and
     * the address must pass the null-or-empty check before the query processor is asked to send
     * the receipt.
     */
    private void internalSendCustomerReceiptForTransaction(final String transactionIdentifier, final String emailAddress) {

        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier, emailAddress), Arrays.asList("transactionIdentifier", "emailAddress"));

        final String apiFormattedLocaleString = LocalizationServer.getInApiFormat(LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(DefaultLocale));
        mTransactionQueryProcessor.getReceiptByTransactionIdentifier(transactionIdentifier, emailAddress, apiFormattedLocaleString, new ReceiptRequestListener() {

            @Override
            public void failure(String s, MposError mposError) {
                mInternalEventQueue.onCustomerReceiptSendFailure(s, mposError);
            }

            @Override
            public void success(String s) {
                mInternalEventQueue.onCustomerReceiptSendSuccess(s);
            }
        });
    }

    /**
     * Thin forwarders used by abortTransaction. Abort outcomes go to their own events and never
     * pass through the transaction-ending path.
     */
    private void returnTransactionAbortFailure(final Transaction transaction, final MposError mposError) {
        mInternalEventQueue.onTransactionAbortFailure(transaction, mposError);
    }

    private void returnTransactionAbortSuccess(final Transaction transaction) {
        mInternalEventQueue.onTransactionAbortSuccess(transaction);
    }

    /**
     * Central failure ending for card transactions. The idle screen is handled before
     * clearTransaction because clearing nulls the accessory that the idle screen logic needs. The
     * transaction's status then picks the event: DECLINED sends onTransactionDeclined, ABORTED
     * sends onTransactionAborted, and any other status sends onTransactionFailure with the given
     * error.
     */
    private void returnTransactionFailure(final Transaction transaction, final MposError mposError) {

        // Requires the concrete DefaultTransaction type, because clearing and the accessory lookup
        // use its setters and getters.
        final DefaultTransaction t = (DefaultTransaction) transaction;

        displayIdleScreenConditionalOrWaitForCardRemoval(t.getAccessory());

        clearTransaction(t);

        // The status, not the error argument, decides the branch. The declined and aborted
        // callbacks in startTransaction_resolveCard pass a null error and rely on this.
        if (transaction.getStatus() == TransactionStatus.DECLINED) {
            mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING, "declined");
            mInternalEventQueue.onTransactionDeclined(transaction);
        }
        else if (transaction.getStatus() == TransactionStatus.ABORTED) {
            mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING, "aborted");
            mInternalEventQueue.onTransactionAborted(transaction);
        }
        else {
            mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING, mposError.toString());
            mInternalEventQueue.onTransactionFailure(transaction, mposError);
        }
        // Persisted after the event has been queued, so every failure ending stores the finished
        // measurement.
        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
    }

    /**
     * Approval ending. It uses the same idle-screen-then-clear order as the failure path, and it
     * ends and persists the measurement before queueing onTransactionApproved.
     */
    private void returnTransactionSuccess(final Transaction transaction) {

        final DefaultTransaction t = (DefaultTransaction) transaction;

        displayIdleScreenConditionalOrWaitForCardRemoval(t.getAccessory());

        clearTransaction(t);

        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING, "transaction processing finished with status  '" + transaction.getStatus() + "'");
        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        mInternalEventQueue.onTransactionApproved(transaction);
    }

    /**
     * Has an effect only when the most recently constructed provider reported a debug build.
     * Otherwise the call is silently ignored and getProviderLocalConfiguration keeps returning
     * copies of the previous value.
     */
    @SuppressWarnings("unused")
    public static void setProviderLocalConfiguration(final ProviderLocalConfiguration providerLocalConfiguration) {
        if (debugBuild) {
            DefaultProvider.providerLocalConfiguration = providerLocalConfiguration;
        }
    }

    /**
     * First stage after the accessory is bound to the transaction. A check-update workflow runs,
     * and the transaction goes on to card resolution only when the check succeeds with a non-null
     * requirement whose status is not UPDATE_AVAILABLE_AND_REQUIRED.
     */
    private void startTransaction_checkUpdateRequirementsAndWhitelist(final DefaultTransaction transaction) {
        Log.i(TAG, "checking update requirement");

        final AbstractPaymentAccessory tmpAccessory = transaction.getAccessory();

        final AccessoryCheckUpdateWorkflow workflow = mWorkflowFactory.createCheckUpdateWorkflow(this, tmpAccessory);
        // The accessory is now attached both to this workflow and to the transaction. Until the
        // check reports, a second startTransaction on it is refused as busy.
        mResourceHandler.attachWorkflow(workflow, tmpAccessory);
        workflow.checkUpdate(new AccessoryUpdateListener() {
            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError mposError) {
                Log.w(TAG, "accessor update check failed, either not on whitelist or server not reachable");

                // Detached before the failure ending so the accessory is free again when the
                // transaction failure reaches the caller.
                mResourceHandler.detachWorkflow(workflow, accessory);
                returnTransactionFailure(transaction, mposError);
            }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement accessoryUpdateRequirement) {

                mResourceHandler.detachWorkflow(workflow, accessory);

                // A successful callback can still carry no requirement. That case is reported as
                // SERVER_INVALID_RESPONSE, not passed on.
                if (accessoryUpdateRequirement == null) {
                    Log.w(TAG, "accessory update did not produce the desired result: (null) update requirement");
                    returnTransactionFailure(transaction, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE));
                }
                else if(accessoryUpdateRequirement.getUpdateRequirementStatus() == AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED) {
                    Log.w(TAG, "accessory did not pass update check");
                    returnTransactionFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE));
                }
                else {
                    Log.i(TAG, "accessory passed all update checks");
                    startTransaction_resolveCard(transaction);
                }
            }

            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) { }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError mposError) { }
        });
    }

    /**
     * Creates the transaction workflow and registers it as both the interaction target and the
     * abort target. From then on continueTransaction and abortTransaction reach this workflow
     * through the transaction.
     */
    private void startTransaction_resolveCard(final DefaultTransaction transaction) {

        Log.i(TAG, "resolving card");

        final TransactionWorkflow transactionWorkflow = ProviderHelper.createTransactionWorkflow(this);
        // The same object fills both roles. Before this call the abort workflow is unset, so an
        // abort during the update check fails with TRANSACTION_INVALID.
        updateTransactionWorkflows(transaction, transactionWorkflow, transactionWorkflow);

        transactionWorkflow.start(transaction, new TransactionListener() {

            // abortTransaction reports abort results through its own listener, so these two
            // callbacks stay empty here.
            @Override
            public void onTransactionAbortFailure(Transaction transaction, MposError mposError) { }

            @Override
            public void onTransactionAbortSuccess(Transaction transaction) { }

            @Override
            public void onTransactionAborted(Transaction transaction) {
                // Aborted and declined endings pass no error; returnTransactionFailure chooses the
                // event from the transaction's status.
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionActionRequired(Transaction transaction, TransactionAction currentAction, TransactionActionSupport transactionActionSupport) {
                // Starts a measurement that continueTransaction ends when the caller answers the
                // required action.
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED, "action required for transaction processing '" + currentAction.name() + "'");
                mInternalEventQueue.onTransactionActionRequired(transaction, currentAction, transactionActionSupport);
            }

            @Override
            public void onTransactionApproved(Transaction transaction) {
                returnTransactionSuccess(transaction);
            }

            @Override
            public void onTransactionDeclined(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionFailure(Transaction transaction, MposError mposError) {
                returnTransactionFailure(transaction, mposError);
            }
        });
    }

    /**
     * Refuses when the resource handler reports no transaction at all. That refusal goes through
     * the transaction failure ending, not the abort failure event. The check is for any ongoing
     * transaction, not for this particular one.
     */
    @Override
    public void abortTransaction(final Transaction transaction) {
        if (!mResourceHandler.isAnyTransactionOngoing()) {
            returnTransactionFailure(transaction, new DefaultMposError(new RuntimeException("there is no active transaction going on")));
            return;
        }

        // The abort runs in the background. Its listener reports abort success or failure, and the
        // workflow's own transaction callbacks report the resulting ABORTED ending.
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {

                final DefaultTransaction t = (DefaultTransaction) transaction;

                // The abort workflow is set only in startTransaction_resolveCard. An abort
                // requested while the update check is still running gets this TRANSACTION_INVALID
                // abort failure.
                if (t.getWorkflowAbort() == null) {
                    returnTransactionAbortFailure(transaction, new DefaultMposError(ErrorType.TRANSACTION_INVALID, "transaction has no abort workflow"));
                    return null;
                }
                Log.t(TAG, "starting abort: " + t.getWorkflowAbort());

                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "starting merchant abort transaction");
                t.getWorkflowAbort().abort(new TransactionAbortListener() {

                    @Override
                    public void failure(MposError mposError) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, mposError.toString());
                        returnTransactionAbortFailure(transaction, mposError);
                    }

                    @Override
                    public void success() {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
                        returnTransactionAbortSuccess(t);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            // An exception thrown while starting the abort is reported as a transaction failure,
            // not as an abort failure.
            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    returnTransactionFailure(transaction, new DefaultMposError(task.getError()));
                }

                return null;
            }

        });
    }

    /**
     * Authentication step for accessories that require it before an update. On success the
     * authentication workflow is detached, and only then does updateAccessoryAfterAuthentication
     * attach the update workflow. The ACCESSORY_UPDATE measurement begun in updateAccessory is
     * ended on authentication failure here or on the update's outcome.
     */
    void authenticateBeforeUpdate(final Accessory accessory) {
        Log.t(TAG, "start authentication");

        final AuthenticationWorkflow workflow = mWorkflowFactory.createAuthenticationWorkflow(this, (AbstractPaymentAccessory)accessory);
        mResourceHandler.attachWorkflow(workflow, accessory);

        workflow.authenticate(new GenericOperationSuccessFailureListener<AbstractWorkflow, Void>() {

            @Override
            public void onOperationFailure(AbstractWorkflow workflow, MposError mposError) {
                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, mposError.toString());

                // The callback's workflow parameter shadows the local variable, so the object
                // detached here is the one the listener passes back.
                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryUpdateFailure(accessory, mposError);
            }

            @Override
            public void onOperationSuccess(AbstractWorkflow workflow, Void result) {
                mResourceHandler.detachWorkflow(workflow, accessory);
                updateAccessoryAfterAuthentication(accessory);
            }
        });
    }

    /**
     * Cancels a connection attempt that is still in progress. The checks run in order: null, wrong
     * type, busy in a workflow or transaction, already connected. Each one queues a cancel-connect
     * failure and returns without touching the accessory. A null accessory is reported with a null
     * accessory argument.
     */
    @Override
    public void cancelConnectToAccessory(final Accessory accessory) {
        Log.t(TAG, "cancelConnectToAccessory");

        if (accessory == null) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(null, new DefaultMposError(ErrorType.PARAMETER_INVALID, "Provider#cancelConnectToAccessory required an accessory"));
            return;
        } else if (!(accessory instanceof AbstractAccessory)) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.PARAMETER_INVALID, "Provider#cancelConnectToAccessory requires an AbstractAccessory instance"));
            return;
        }

        if (mResourceHandler.isAccessoryInWorkflow(accessory) || (mResourceHandler.isAccessoryUsedForTransaction(accessory))) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Provider#cancelConnectToAccessory accessory is busy."));
            return;
        }

        if (accessory.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Provider#cancelConnectToAccessory accessory is already connected."));
            return;
        }

        // The cancellation is carried out as a disconnect on a background task. Its success or
        // failure becomes the cancel-connect result.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                ((AbstractAccessory) accessory).disconnect(new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object result) {
                        mInternalEventQueue.onAccessoryCancelConnectSuccess(accessory);
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, mposError);
                    }
                });
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(task.getError()));
                }

                return null;
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike most entry points. Busy and type problems surface as
     * described for internalCheckUpdateRequirementForAccessory.
     */
    @Override
    public void checkUpdateRequirementForAccessory(Accessory accessory) {
        internalCheckUpdateRequirementForAccessory(accessory);
    }

    /**
     * Returns the new accessory object at once while the connection is made in the background. The
     * caller holds it before it is connected and learns the outcome from the connect success or
     * failure event.
     */
    @Override
    public Accessory connectToAccessory(AccessoryOptions accessoryOptions) {
        Log.t(TAG, "connectToAccessory(...) with accessoryOptions=" + accessoryOptions);

        Log.t(TAG, "Create communication module...");

        Log.t(TAG, "Create accessory...");
        // The toolkit result is cast on the caller's thread, so a non-AbstractAccessory throws
        // here rather than producing a failure event.
        final AbstractAccessory accessory = (AbstractAccessory) mPlatformToolkit.createAccessory(accessoryOptions);
        accessory.setProvider(this);

        // A connect starts a new profiler session for the provider trigger source before the
        // connect measurement begins.
        mProfiler.resetFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_CONNECT, "connecting to accessory '" + accessoryOptions.getFamily().name() + "'");

        Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() {

                Log.t(TAG, "Connect to accessory...");

                accessory.connect(new SuccessFailureListener() {

                    @Override
                    public void onFailure(MposError mposError) {
                        mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_CONNECT, mposError.toString());
                        // The failure path removes the accessory from the resource handler and
                        // from the inherited accessory list, then persists the profiler data
                        // before queueing the failure.
                        mResourceHandler.removeConnectedAccessory(accessory);
                        removeAccessory(accessory);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                        mInternalEventQueue.onAccessoryConnectFailure(mposError);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        mProfiler.endMeasurement(Profiler.Category.ACCESSORY_CONNECT, "connection established to accessory");
                        mProfiler.setAccessory(accessory);
                        // Only a successful connect registers the accessory as connected and adds
                        // it to the provider's list, after the profiler has been told which
                        // accessory is in use.
                        mResourceHandler.addConnectedAccessory(accessory);
                        addAccessory(accessory);
                        mInternalEventQueue.onAccessoryConnectSuccess(accessory);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Void, Object>() {

            @Override
            public Object then(Task<Void> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    mInternalEventQueue.onAccessoryConnectFailure(new DefaultMposError(task.getError()));
                }

                return null;
            }

        });

        return accessory;
    }

    @Override
    public Accessory connectToAccessory(AccessoryParameters accessoryParameters) {
        return connectToAccessory(mPlatformToolkit.createAccessoryOptions(accessoryParameters));
    }

    /**
     * Answers an action the transaction workflow asked for. The action-required measurement is
     * ended first, even when the call is then refused because no transaction is ongoing.
     */
    @Override
    public void continueTransaction(final Transaction transaction, final TransactionAction transactionAction, final TransactionActionResponse transactionActionResponse) {
        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED, "action required completed");

        if (!mResourceHandler.isAnyTransactionOngoing()) {
            returnTransactionFailure(transaction, new DefaultMposError(new RuntimeException("there is no active transaction going on")));
        } else {
            Task.callInBackground(new Callable<Object>() {

                @Override
                public Object call() {
                    ((DefaultTransaction)transaction).getWorkflowInteraction().continueWithAction(transactionAction, transactionActionResponse);
                    return null;
                }

            }).continueWith(new Continuation<Object, Object>() {

                @Override
                public Object then(Task<Object> task) {
                    if (task.isCancelled() || task.isFaulted()) {
                        returnTransactionFailure(transaction, new DefaultMposError(task.getError()));
                    }

                    return null;
                }

            });
        }
    }

    /**
     * A null accessory is only logged and produces no event. Unlike cancelConnectToAccessory, this
     * method makes no busy or connection-state check before disconnecting.
     */
    @Override
    public void disconnectFromAccessory(final Accessory accessory) {

        if(accessory == null) {
            Log.w(TAG, "Can't disconnect from given accessory, it's null!");
            return;
        }

        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                ((AbstractAccessory) accessory).disconnect(new SuccessFailureListener() {

                    @Override
                    public void onFailure(MposError mposError) {
                        mInternalEventQueue.onAccessoryDisconnectFailure(accessory, mposError);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // Only a successful disconnect unregisters the accessory from the resource
                        // handler and the provider's list. After a failure it stays registered.
                        mResourceHandler.removeConnectedAccessory(accessory);
                        removeAccessory(accessory);
                        mInternalEventQueue.onAccessoryDisconnectSuccess(accessory);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    mInternalEventQueue.onAccessoryDisconnectFailure(accessory, new DefaultMposError(task.getError()));
                }

                return null;
            }

        });
    }

    /**
     * Moves the whole fetch, including its argument validation, onto a background task so that
     * validation errors also come back as fetch failure events.
     */
    @Override
    public void fetchReceiptForTransaction(final ReceiptType type, final String transactionIdentifier) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                internalFetchReceiptForTransaction(type, transactionIdentifier);

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    mInternalEventQueue.onFetchReceiptForTransactionFailure(type, transactionIdentifier, new DefaultMposError(task.getError()));
                }

                return null;
            }

        });
    }

    @Override
    public AccessoryOptionsFactory getAccessoryOptionsFactory() {
        return mPlatformToolkit.getAccessoryOptionsFactory();
    }

    @Override
    public PaymentDetailsFactory getPaymentDetailsFactory() {
        return mPaymentDetailsFactory;
    }

    public ProviderOptions getProviderOptions() {
        return mProviderOptions;
    }

    /**
     * Gives out the live handler the provider uses for its busy checks, not a copy.
     */
    public ResourceHandler getResourceHandler() {
        return mResourceHandler;
    }

    @Override
    public TransactionActionResponseFactory getTransactionActionResponseFactory() {
        return mTransactionActionResponseDataFactory;
    }

    @Override
    public TransactionActionSupportFactory getTransactionActionSupportFactory() {
        return mTransactionActionSupportFactory;
    }

    /**
     * Called when an accessory drops its connection. If a transaction is running on that accessory
     * and has an abort workflow, that workflow is reset. What the reset does is left to the
     * workflow; this method posts no event itself.
     */
    @Override
    public void internalReactToAccessoryDisconnect(AbstractAccessory accessory) {
        Log.d(TAG, "Got internal accessory disconnect trigger, now aborting transaction if ongoing");

        final DefaultTransaction transaction = (DefaultTransaction) mResourceHandler.getTransactionRunningOnAccessory(accessory);

        if (transaction != null) {
            final WorkflowStateListener workflow = transaction.getWorkflowAbort();
            if (workflow != null) {
                workflow.reset();
            }
        }
    }

    /**
     * Validation runs on the caller's thread before the task starts, so whatever the validator
     * throws reaches the caller directly instead of the failure event. This lookup goes through
     * the transaction processor, while the transaction-identifier lookup uses the query processor.
     */
    @Override
    public void lookupTransactionWithSessionIdentifier(final String identifier) {

        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier), Arrays.asList("identifier"));

        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction lookup with session identifier '" + identifier + "'");
                mTransactionProcessor.getTransaction2(identifier, new AccountTransactionListener() {

                    @Override
                    public void failure(String identifier, MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                        mInternalEventQueue.onTransactionLookupWithSessionIdentifierFailure(identifier, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void success(String identifier, Transaction accountTransaction) {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction with session identifier found, transaction identifier '" + accountTransaction.getIdentifier() + "'");
                        // On success the found transaction becomes the profiler's current
                        // transaction. Only the failure branches persist profiler data.
                        mProfiler.setTransaction(accountTransaction);

                        mInternalEventQueue.onTransactionLookupWithSessionIdentifierSuccess(identifier, accountTransaction);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    DefaultMposError error = new DefaultMposError(task.getError());
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                    mInternalEventQueue.onTransactionLookupWithSessionIdentifierFailure(identifier, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                return null;
            }

        });
    }

    /**
     * Mirrors the session-identifier lookup but asks the query processor by transaction identifier
     * and reports through the transaction-identifier events.
     */
    @Override
    public void lookupTransactionWithTransactionIdentifier(final String identifier) {

        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier), Arrays.asList("identifier"));

        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction lookup with transaction identifier '" + identifier + "'");
                mTransactionQueryProcessor.getTransactionByIdentifier(identifier, new AccountTransactionListener() {

                    @Override
                    public void failure(String identifier, MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                        mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void success(String identifier, Transaction accountTransaction) {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction with transaction identifier found, transaction identifier '" + accountTransaction.getIdentifier() + "'");
                        mProfiler.setTransaction(accountTransaction);

                        mInternalEventQueue.onTransactionLookupWithTransactionIdentifierSuccess(identifier, accountTransaction);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    DefaultMposError error = new DefaultMposError(task.getError());
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());

                    mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                return null;
            }
        });
    }

    public void onUncaughtExceptionThrown() {
        // intentionally left empty.
    }

    /**
     * Only filterParameters is validated, on the caller's thread. The include-receipts flag,
     * offset and limit are passed through unchecked and echoed back in the result or failure
     * event.
     */
    @Override
    public void queryTransactions(final FilterParameters filterParameters, final boolean includeReceipts, final int offset, final int limit) {

        ParameterValidator.checkNull(Arrays.asList(new Object[]{filterParameters}), Arrays.asList("filterParameters"));

        Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction query");
                mTransactionQueryProcessor.getTransactions(filterParameters, includeReceipts, offset, limit, new FilteredTransactionsListener() {

                    @Override
                    public void failure(FilterParameters filterParameters, boolean receiptsIncluded, int offset, int limit, MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                        mInternalEventQueue.onQueryTransactionsFailure(filterParameters, receiptsIncluded, offset, limit, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void success(FilterParameters filterParameters, boolean receiptsIncluded, int offset, int limit, List<Transaction> filteredTransactions) {
                        // The size in the message is the count of transactions in this page. For
                        // example, offset 20 with limit 10 logs at most 10.
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction query completed with " + filteredTransactions.size() + " returned transactions");
                        mInternalEventQueue.onQueryTransactionsSuccess(filterParameters, receiptsIncluded, offset, limit, filteredTransactions);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Void, Void>() {

            @Override
            public Void then(Task<Void> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    DefaultMposError error = new DefaultMposError(task.getError());
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                    mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                return null;
            }

        });
    }

    /**
     * Creates a card-less refund from a template. The template is converted to transaction
     * parameters inside the task, so a failing conversion is caught by the continuation and
     * reported as a refund failure.
     */
    @Override
    public void refundTransactionWithoutCard(final TransactionTemplate transactionTemplate) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund without card, referenced transaction identifier '" + transactionTemplate.getReferencedTransactionIdentifier() + "'");

                TransactionParameters transactionParameters = TransactionParametersHelper.createFromTransactionTemplate(transactionTemplate);
                mTransactionProcessor.createTransaction(transactionParameters, new TransactionListener2() {

                    @Override
                    public void failure(MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                        mInternalEventQueue.onTransactionRefundFailure(transactionTemplate, error, null);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void success(Transaction transaction) {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "transaction refund without card completed, transaction identifier '" + transaction.getIdentifier() + "'");

                        // A created transaction is mapped by status. APPROVED is reported as
                        // approved and DECLINED as declined. Any other status is reported as a
                        // refund failure with no error but with the transaction attached, so the
                        // caller can inspect it.
                        if (transaction.getStatus().equals(TransactionStatus.APPROVED)) {
                            mInternalEventQueue.onTransactionRefundApproved(transaction);
                        }
                        else if (transaction.getStatus().equals(TransactionStatus.DECLINED)) {
                            mInternalEventQueue.onTransactionRefundDeclined(transaction);
                        }
                        else {
                            mInternalEventQueue.onTransactionRefundFailure(transactionTemplate, null, transaction);
                        }
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    DefaultMposError error = new DefaultMposError(task.getError());
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                    mInternalEventQueue.onTransactionRefundFailure(transactionTemplate, error, null);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                return null;
            }

        });
    }

    /**
     * Same flow as the template overload, but it takes ready-made parameters and reports through
     * the onRefundTransaction family of events instead of onTransactionRefund.
     */
    @Override
    public void refundTransactionWithoutCard(final TransactionParameters transactionParameters) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund without card, referenced transaction identifier '" + transactionParameters.getReferencedTransactionIdentifier() + "'");
                mTransactionProcessor.createTransaction(transactionParameters, new TransactionListener2() {

                    @Override
                    public void failure(MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                        mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void success(Transaction transaction) {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "transaction refund without card completed, transaction identifier '" + transaction.getIdentifier() + "'");

                        if (transaction.getStatus().equals(TransactionStatus.APPROVED)) {
                            mInternalEventQueue.onRefundTransactionApproved(transaction);
                        }
                        else if (transaction.getStatus().equals(TransactionStatus.DECLINED)) {
                            mInternalEventQueue.onRefundTransactionDeclined(transaction);
                        }
                        else {
                            mInternalEventQueue.onRefundTransactionFailure(transactionParameters, null, transaction);
                        }
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    DefaultMposError error = new DefaultMposError(task.getError());
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                    mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                return null;
            }

        });
    }

    /**
     * Registers a transaction with the server through the transaction processor. Success stores
     * the transaction in the profiler and reports it. Only the failure branches persist profiler
     * data.
     */
    @Override
    public void registerTransaction(final TransactionParameters transactionParameters) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "registering transaction");
                mTransactionProcessor.startTransaction(transactionParameters, new TransactionCallback() {

                    @Override
                    public void failure(MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());
                        mInternalEventQueue.onTransactionRegisterFailure(error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void success(Transaction transaction) {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "registered transaction with id '" + transaction.getIdentifier() + "', session '" + transaction.getSessionIdentifier() + "'");
                        mProfiler.setTransaction(transaction);

                        mInternalEventQueue.onTransactionRegisterSuccess(transaction);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    DefaultMposError error = new DefaultMposError(task.getError());
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());
                    mInternalEventQueue.onTransactionRegisterFailure(error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                return null;
            }

        });
    }

    /**
     * Same as registerTransaction, but the processor builds the transaction from a template. Both
     * registration paths report through the same register success and failure events.
     */
    @Override
    public void registerTransactionWithTemplate(final TransactionTemplate transactionTemplate) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "registering transaction");
                mTransactionProcessor.startTransactionFromTemplate(transactionTemplate, new TransactionCallback() {

                    @Override
                    public void failure(MposError mposError) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, mposError.toString());
                        mInternalEventQueue.onTransactionRegisterFailure(mposError);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void success(Transaction transaction) {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "registered transaction with id '" + transaction.getIdentifier() + "', session '" + transaction.getSessionIdentifier() + "'");
                        mProfiler.setTransaction(transaction);

                        mInternalEventQueue.onTransactionRegisterSuccess(transaction);
                    }
                });

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    DefaultMposError error = new DefaultMposError(task.getError());
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());
                    mInternalEventQueue.onTransactionRegisterFailure(error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);

                }

                return null;
            }

        });
    }

    /**
     * Runs the receipt send, including validation of the identifier and address, on a background
     * task. Any exception is reported as a customer receipt send failure for the identifier.
     */
    @Override
    public void sendCustomerReceiptForTransaction(final String transactionIdentifier, final String emailAddress) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                internalSendCustomerReceiptForTransaction(transactionIdentifier, emailAddress);

                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    mInternalEventQueue.onCustomerReceiptSendFailure(transactionIdentifier, new DefaultMposError(task.getError()));
                }

                return null;
            }

        });
    }

    /**
     * Replaces the factory for every workflow created afterwards. Workflows that already exist
     * keep running unchanged.
     */
    public void setWorkflowFactory(final WorkflowFactory workflowFactory) {
        mWorkflowFactory = workflowFactory;
    }

    @Override
    public void shutdown() {
        Log.t(TAG, "Shutting down provider...");
    }

    /**
     * Moves all transaction work off the caller's thread. An exception thrown while queueing is
     * turned into a transaction failure by the continuation.
     */
    @Override
    public void startTransaction(final Transaction transaction, final Accessory accessory) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() {
                startTransaction_queued(transaction, accessory);
                return null;
            }

        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    returnTransactionFailure(transaction, new DefaultMposError(task.getError()));
                }

                return null;
            }

        });
    }

    /**
     * Starts the TRANSACTION_PROCESSING measurement before any check, so each rejecting branch has
     * an open measurement for returnTransactionFailure to end. The checks run in order: not a
     * payment accessory gives ACCESSORY_ERROR; in a workflow, used for a transaction, or refused
     * by canTransaction gives ACCESSORY_BUSY.
     */
    public void startTransaction_queued(final Transaction transaction, final Accessory accessory) {
        Log.i(TAG, "checking transaction preconditions");

        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING, "starting processing transaction");

        if (!(accessory instanceof PaymentAccessory)) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
            returnTransactionFailure(transaction, error);
        }
        else if (mResourceHandler.isAccessoryInWorkflow(accessory)) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
            returnTransactionFailure(transaction, error);
        }
        else if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
            returnTransactionFailure(transaction, error);
        }
        else if (!mResourceHandler.canTransaction(transaction, accessory)) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
            returnTransactionFailure(transaction, error);
        } else {
            final DefaultTransaction t = (DefaultTransaction) transaction;

            // Binding comes first, so the accessory counts as used for a transaction before the
            // update check attaches its workflow. The transaction's accessory and provider
            // references are then set for the later stages.
            mResourceHandler.attachTransaction(transaction, accessory);
            t.setAccessory((AbstractPaymentAccessory) accessory);
            t.setProvider(this);
            // Clears any pending idle-screen-after-removal request left over from a previous
            // transaction on this accessory.
            t.getAccessory().showIdleScreenTimerAfterCardRemoval(false);

            startTransaction_checkUpdateRequirementsAndWhitelist(t);
        }
    }

    /**
     * The measurement begins before the busy check so the busy branch can end it with an error.
     * Only use by a transaction counts as busy here. Accessories that list
     * AUTHENTICATE_BEFORE_UPDATE go through authenticateBeforeUpdate first; all others update
     * directly.
     */
    @Override
    public void updateAccessory(final Accessory accessory) {

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE, "starting accessory update");

        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
            mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, error.toString());
            mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
        }
        else if ((accessory instanceof AbstractPaymentAccessory) &&
                 (((AbstractPaymentAccessory)accessory).getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AUTHENTICATE_BEFORE_UPDATE))) {
            authenticateBeforeUpdate(accessory);
        } else {
            updateAccessoryAfterAuthentication(accessory);
        }
    }

    /**
     * Runs the update workflow with the accessory attached for its duration. On either outcome it
     * ends the ACCESSORY_UPDATE measurement, detaches the workflow and reports. The check
     * callbacks are empty because update reports through the update callbacks.
     */
    void updateAccessoryAfterAuthentication(final Accessory accessory) {
        Log.t(TAG, "authentication successful, starting update");

        final AccessoryUpdateWorkflow workflow = mWorkflowFactory.createUpdateWorkflow(this, (AbstractPaymentAccessory)accessory);
        mResourceHandler.attachWorkflow(workflow, accessory);

        workflow.update(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError mposError) { }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement) { }

            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) {
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE, "accessory updated");
                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryUpdateSuccess(accessory);
            }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError mposError) {
                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, mposError.toString());
                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryUpdateFailure(accessory, mposError);
            }
        });
    }

    /**
     * Refreshes the accessory's state in the background. A null accessory, or one busy in a
     * workflow or transaction, is only logged and produces no event at all.
     */
    @Override
    public void updateAccessoryState(final Accessory accessory) {
        Log.t(TAG, "updateAccessoryState");

        if(accessory == null) {
            Log.w(TAG, "Can't update the state of the given accessory, it's null!");
            return;
        }

        if (mResourceHandler.isAccessoryInWorkflow(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
            return;
        }

        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
            return;
        }

        Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() {
                // DefaultProvider.this is needed here because inside the anonymous Callable, plain
                // this refers to the Callable.
                final AccessoryStateWorkflow workflow = mWorkflowFactory.createStateWorkflow(DefaultProvider.this, (AbstractPaymentAccessory)accessory);
                mResourceHandler.attachWorkflow(workflow, accessory);
                // Failure is only logged after detaching. Success posts a battery event with the
                // battery state and level read from the accessory, then detaches using the
                // accessory the workflow returned.
                workflow.updateState(new GenericOperationSuccessFailureListener<AbstractWorkflow, Accessory>() {

                    @Override
                    public void onOperationFailure(AbstractWorkflow workflow, MposError mposError) {
                        Log.w(TAG, "Can't update the state of the given accessory error=" + mposError);
                        mResourceHandler.detachWorkflow(workflow, accessory);
                    }

                    @Override
                    public void onOperationSuccess(AbstractWorkflow workflow, Accessory result) {
                        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory, accessory.getBatteryState(), accessory.getBatteryLevel()));
                        mResourceHandler.detachWorkflow(workflow, result);
                    }
                });

                return null;
            }

        });
    }

    /**
     * Installs the interaction and abort targets on the transaction and mirrors the interaction
     * onto its accessory. The accessory must already be set, as startTransaction_queued does, or
     * the call on it throws. Like clearTransaction, it posts a state event only when abortability
     * changed, for example from false to true once the abort workflow is installed.
     */
    public void updateTransactionWorkflows(final DefaultTransaction transaction, final WorkflowInteraction workflowInteraction, final WorkflowStateListener abortWorkflow) {
        final boolean idleScreenOrRemoval30BeforeClear = transaction.canBeAborted();

        transaction.setWorkflowInteraction(workflowInteraction);
        transaction.setWorkflowAbort(abortWorkflow);

        transaction.getAccessory().setWorkflowInteraction(workflowInteraction);

        if (idleScreenOrRemoval30BeforeClear != transaction.canBeAborted()) {
            // abort state change -> fire event
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction, transaction.getState(), transaction.canBeAborted()));
        }
    }
}
