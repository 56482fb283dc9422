/*
 * Drives one card payment at a time through the mPOS transaction provider, with one shared object
 * acting as the provider's listener. Each start method clears the previous state, creates a
 * provider, starts a process and marks the object started. Provider events then record the
 * transaction and its latest details, report registration and completion to the backend through
 * APICallFactory, and pass events on to an optional Callback. TransactionSession static fields
 * carry the generated transaction id and the amounts from the start call to those backend calls.
 * State outlives any callback, so attaching a callback later replays the last known event.
 */
package com.lordevia.ezpossdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.networking.APICallFactory;
import com.lordevia.ezcorelib.utils.TransactionUtils;

import io.mpos.Mpos;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.util.List;

final class StatefulTransactionProviderProxy implements TransactionProcessWithRegistrationListener {
    /**
     * Created eagerly, so every caller of getInstance shares one set of transaction fields.
     */
    private static final StatefulTransactionProviderProxy instance = new StatefulTransactionProviderProxy();
    /**
     * May be null; events are still recorded so that setCallback can replay them later.
     */
    private Callback callback;
    private Transaction transaction;
    private TransactionProcessDetails transactionDetails;
    private TransactionProcess transactionProcess;
    private TransactionProvider transactionProvider;
    /**
     * True from a start call until onCompleted, or until clearIfFinished sees a final state.
     */
    private boolean started;
    /**
     * While true, status updates are held back from the callback so that the signature prompt
     * stays current.
     */
    private boolean signatureRequired;

    private StatefulTransactionProviderProxy() {

    }

    public static StatefulTransactionProviderProxy getInstance() {
        return instance;
    }

    /**
     * Reads the session id, so callers must generate it first. With customIdentifier "abc" and id
     * "T1", the result is "abc-T1".
     */
    private static String appendTransactionId(String custId) {
        return custId
                + "-"
                + TransactionSession.transactionId;
    }

    /**
     * The callback is kept, so a listener stays attached across transactions.
     */
    private void reset() {
        this.transactionProvider = null;
        this.transactionDetails = null;
        this.transactionProcess = null;
        this.transaction = null;
        this.started = false;
        this.signatureRequired = false;
    }

    /**
     * This overload takes no amount or parameters and generates no new id, so the later backend
     * calls reuse whatever TransactionSession.transactionId already holds.
     */
    public final void startAccessoryTransaction(Context context, ProviderMode providerMode, String merchantIdentifier, String merchantSecret, AccessoryFamily accessoryFamily, String accessoryFamilyLtd) {
        reset();
        transactionProvider = Mpos.createTransactionProvider(context, providerMode, merchantIdentifier, merchantSecret);

        this.transactionProcess = this.transactionProvider.startTransaction(
                accessoryFamilyLtd,
                accessoryFamily,
                this
        );

        started = true;
    }

    public final void startRefund(Context context, ProviderMode providerMode, String merchantIdentifier, String merchantSecret, String referencedTransactionIdentifier, String actualSubject, String customIdentifier) {
        reset();
        // A fresh id is made before the parameters are built, because the custom identifier embeds
        // it and the registration and completion reports send it.
        TransactionSession.transactionId = TransactionUtils.generateTransactionId();

        transactionProvider = Mpos.createTransactionProvider(context, providerMode, merchantIdentifier, merchantSecret);

        TransactionParameters transactionParameters = new TransactionParameters.Builder(

        ).refund(
                referencedTransactionIdentifier
        ).subject(actualSubject).customIdentifier(appendTransactionId(customIdentifier)).build();

        AccessoryParameters accessoryParameters =
                TransactionSession.getSession().getSettings().getAccessoryParameters();
        // Refunds are started without extra process steps such as tipping.
        final TransactionProcessParameters processParameters = null;

        transactionProcess = transactionProvider.startTransaction(
                transactionParameters,
                accessoryParameters,
                processParameters,
                this
        );
        started = true;
    }

    public final void startCharge(Context context, ProviderMode providerMode, String merchantIdentifier, String merchantSecret, BigDecimal amount, Currency currency, String actualSubject, String customIdentifier, boolean tipping) {
        reset();
        TransactionSession.transactionId = TransactionUtils.generateTransactionId();

        transactionProvider = Mpos.createTransactionProvider(context, providerMode, merchantIdentifier, merchantSecret);

        final TransactionProcessParameters processParameters;
        // Only when tipping is requested does the process add a step that asks the customer for a
        // tip.
        if (tipping) {
            processParameters = new TransactionProcessParameters.Builder().addAskForTipStep().build();
        } else {
            processParameters = null;
        }
        TransactionParameters transactionParameters = new TransactionParameters.Builder(

        ).charge(
                amount,
                currency
        ).subject(actualSubject).customIdentifier(appendTransactionId(customIdentifier)).build();

        AccessoryParameters accessoryParameters =
                TransactionSession.getSession().getSettings().getAccessoryParameters();

        transactionProcess = transactionProvider.startTransaction(
                transactionParameters,
                accessoryParameters,
                processParameters,
                this
        );
        started = true;
    }

    /**
     * The flag is cleared before continuing so that the status updates that follow reach the
     * callback again. This needs a started process that clearIfFinished has not yet dropped.
     */
    public final void submitCustomerSignature(Bitmap signature, boolean printReceipt) {
        signatureRequired = false;
        transactionProcess.continueWithCustomerSignature(signature, printReceipt);
    }

    /**
     * Replays the last event to a newly set callback. Nothing is replayed until some details
     * exist. If the process is started with a signature pending, the signature prompt is replayed.
     * If it is started otherwise, the latest status is replayed. If it is not started, the
     * completion is replayed with the error from the stored details.
     */
    public final void setCallback(Callback callback) {
        this.callback = callback;
        if (callback != null && transactionDetails != null) {
            if (started) {
                if (signatureRequired) {
                    callback.onCustomerSignatureRequired();
                } else {
                    callback.onStatusChanged(transactionDetails, transaction);
                }
            } else {
                callback.onCompleted(transaction, transactionDetails.getError());
            }
        }
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Needs an active process, because it delegates straight to it.
     */
    public final boolean abort() {
        return transactionProcess.requestAbort();
    }

    /**
     * Reads transactionDetails, so it must be called after at least one status or completion
     * event.
     */
    public final boolean canAbort() {
        boolean connecting;
        if (transactionDetails.getState() == TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY) {
            connecting = true;
        } else {
            connecting = false;
        }

        boolean accessoryIsReady;
        if (transactionProcess != null && transactionProcess.getAccessory() != null) {
            Accessory accessory = transactionProcess.getAccessory();
            // Any connection state other than UNKNOWN or DISCONNECTED counts as ready. For
            // example, CONNECTING_TO_ACCESSORY with a DISCONNECTED accessory can be aborted.
            if (!accessory.getConnectionState().equals(AccessoryConnectionState.UNKNOWN) && !accessory.getConnectionState().equals(AccessoryConnectionState.DISCONNECTED)) {
                accessoryIsReady = true;
            } else {
                accessoryIsReady = false;
            }
        } else {
            // With no accessory known, the accessory counts as ready, so whether an abort is
            // possible rests only on the transaction.
            accessoryIsReady = true;
        }

        // Abortable while still waiting for an unconnected accessory, or when the transaction allows it
        return (connecting && !accessoryIsReady) || (transaction != null && transaction.canBeAborted());
    }

    /**
     * Acts only on APPROVED, DECLINED, ABORTED or FAILED. The transaction, details and provider
     * are kept, so the getters still return the last result afterwards.
     */
    public final void clearIfFinished() {
        boolean flag = false;

        if (transactionDetails.getState() == TransactionProcessDetailsState.APPROVED || transactionDetails.getState() == TransactionProcessDetailsState.DECLINED || transactionDetails.getState() == TransactionProcessDetailsState.ABORTED || transactionDetails.getState() == TransactionProcessDetailsState.FAILED) {
            flag = true;
        }

        if (flag) {
            transactionProcess = null;
            started = false;
            signatureRequired = false;
        }
    }

    public final Transaction getTransaction() {
        return transaction;
    }

    public final TransactionProvider getTransactionProvider() {
        return transactionProvider;
    }

    public final TransactionProcessDetails getTransactionDetails() {
        return transactionDetails;
    }

    /**
     * Makes no selection here.
     */
    @Override
    public final void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> list) {
    }

    @Override
    public final void onCompleted(TransactionProcess transactionProcess, @Nullable Transaction transaction, TransactionProcessDetails transactionProcessDetails) {

        // The flags are cleared before the callback runs, so a callback that checks isStarted sees
        // false.
        this.transactionDetails = transactionProcessDetails;
        this.started = false;
        this.signatureRequired = false;


        // Only CHARGE and REFUND transactions are reported to the backend, each with the session's
        // generated id. A null transaction is not reported.
        if (transaction != null) {

            TransactionType type = transaction.getType();
            if (type == TransactionType.CHARGE) {
                APICallFactory.sendCardtransactionRequesResult(null, TransactionSession.session, transaction.getIdentifier(), TransactionSession.transactionId);
            } else if (type == TransactionType.REFUND) {
                APICallFactory.cardTransactionRefund(null, TransactionSession.session, TransactionSession.transactionId, transaction.getIdentifier(), transaction.getReferencedTransactionIdentifier(), transaction.getSubject());
            }
        }

        // Without a callback, the completion is not lost: setCallback replays it from the stored
        // details.
        if(callback != null && transactionProcessDetails != null) {
            callback.onCompleted(transaction, transactionProcessDetails.getError());
        }
    }

    @Override
    public final void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction) {
        // Until submitCustomerSignature runs, setCallback replays this prompt and onStatusChanged
        // stops passing updates on.
        signatureRequired = true;
        if (callback != null) {
            callback.onCustomerSignatureRequired();
        }
    }

    @Override
    public final void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction) {
        // Always answers that the identity is not verified, and uses the stored process rather
        // than the parameter.
        this.transactionProcess.continueWithCustomerIdentityVerified(false);
    }

    @Override
    public final void onRegistered(TransactionProcess transactionProcess, Transaction transaction) {
        EZLog.d("onRegistered");
        // Overwrites any transaction stored by an earlier status update with the registered one.
        this.transaction = transaction;

        String accessory_serial = "";

        if (this.transactionProcess != null && this.transactionProcess.getAccessory() != null) {
            Accessory accessory = this.transactionProcess.getAccessory();
            if (accessory.getAccessoryDetails() != null) {
                accessory_serial = accessory.getAccessoryDetails().getSerialNumber();
            }
        }
        if (transaction != null) {

            // The amount is stored as the BigDecimal's string form. Without an amount, the
            // previous session value is sent.
            if (transaction.getAmount() != null) {
                TransactionSession.amount = transaction.getAmount().toString();
            }
            BigDecimal tipAmount = new BigDecimal("0.00");

            if (transaction.getDetails() != null && transaction.getDetails().getIncludedTipAmount() != null) {
                // BigDecimal.equals also compares scale, so only a tip of exactly 0.00 is skipped.
                // A tip of 0 with scale 0 would be stored as "0". Otherwise the previous session
                // tip is sent.
                if (transaction.getDetails().getIncludedTipAmount() != null && !transaction.getDetails().getIncludedTipAmount().equals(tipAmount)) {
                    TransactionSession.tipAmount = transaction.getDetails().getIncludedTipAmount().toString();
                }
            }

            // Registers the card transaction with the backend under the provider's identifier and
            // the session id, along with the session markup.
            APICallFactory.sendCardtransactionRequest(null, TransactionSession.session, TransactionSession.amount, TransactionSession.markup, TransactionSession.tipAmount, transaction.getIdentifier(), TransactionSession.transactionId, transaction.getSubject());
        }
    }

    @Override
    public final void onStatusChanged(TransactionProcess transactionProcess, @Nullable Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
        this.transactionDetails = transactionProcessDetails;
        // Keeps the first non-null transaction, so a later null from the provider does not erase
        // it.
        if (this.transaction == null && transaction != null) {
            this.transaction = transaction;
        }
        // Status updates are held back while a signature is pending, but the details are still
        // stored for setCallback.
        if (callback != null && !signatureRequired) {
            callback.onStatusChanged(transactionProcessDetails, transaction);
        }
    }

    /**
     * Implemented by the user interface layer. Each method can be called either from a provider
     * event or from a replay in setCallback.
     */
    public interface Callback {
        void onCustomerSignatureRequired();

        void onStatusChanged(TransactionProcessDetails details, Transaction transaction);

        void onCompleted(Transaction transaction, MposError error);
    }
}
