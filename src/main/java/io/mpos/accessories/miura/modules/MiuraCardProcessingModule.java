/*
 * Drives card processing on a Miura reader by building one chain handler per operation and
 * registering it on the accessory with addAndSetupChainHandler. The two transaction start paths
 * wrap the caller's listener in a TransactionChainListener. The other operations give their
 * handler a callback object that, when the handler finishes, detaches it and reports through the
 * null-guarded notify methods here. Only the NFC handler is kept in a field, because
 * setNewTransaction must reach it after it has been started.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbortHandler;
import io.mpos.accessories.miura.chain.EmvContinueAfterOnlineChainHandler;
import io.mpos.accessories.miura.chain.GetCardChainHandler;
import io.mpos.accessories.miura.chain.NfcTransactionHandler;
import io.mpos.accessories.miura.chain.OnlinePinHandler;
import io.mpos.accessories.miura.chain.TransactionChainHandler;
import io.mpos.accessories.miura.chain.TransactionChainListener;
import io.mpos.accessories.miura.chain.UnsolicitedHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;

public class MiuraCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Set only by startNFCTransaction and replaced on each call; it stays null until the first NFC
     * start.
     */
    private NfcTransactionHandler nfcTransactionHandler;

    public MiuraCardProcessingModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    /**
     * Casts the accessory held by the base class, so the module must be built with a
     * MiuraPaymentAccessory or this throws ClassCastException.
     */
    final MiuraPaymentAccessory miuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void setNewTransaction(DefaultTransaction transaction) {
        // Requires startNFCTransaction to have run first, since it swaps the transaction of the
        // handler that call created.
        nfcTransactionHandler.setTransaction(transaction);
    }

    @Override
    public void startNFCTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener) {
        TransactionChainListener chainListener = new TransactionChainListener(listener, miuraAccessory());

        // Kept in the field as well as registered, so the running handler can later be given a new
        // transaction.
        nfcTransactionHandler = new NfcTransactionHandler(miuraAccessory(), transaction, chainListener);
        miuraAccessory().addAndSetupChainHandler(nfcTransactionHandler);
    }

    @Override
    public void startTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener, Integer transactionAmountChange) {
        TransactionChainListener chainListener = new TransactionChainListener(listener, miuraAccessory());

        // The contact path builds a fresh TransactionChainHandler and keeps no reference to it,
        // unlike the NFC path.
        TransactionChainHandler startTransactionHandler = new TransactionChainHandler(miuraAccessory(), transaction, chainListener);
        miuraAccessory().addAndSetupChainHandler(startTransactionHandler);
    }

    @Override
    public void detectCardOnInterface(EnumSet supportedDetectionMethods, boolean showConfirmationScreen, final CardProcessingDetectCardListener listener) {
        // The confirmation-screen flag goes to the handler; the callback object detaches the
        // handler and forwards the card result through the notify methods below.
        GetCardChainHandler getCardHandler = new GetCardChainHandler(miuraAccessory(), new MiuraCardProcessingModule$1(this, listener), showConfirmationScreen);

        miuraAccessory().addAndSetupChainHandler(getCardHandler);
    }

    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener) {
        // Two callbacks are given: one for the handler's success or failure, and one as its
        // unsolicited-event listener, both tied to the same removal listener.
        UnsolicitedHandler unsolicitedHandler = new UnsolicitedHandler(miuraAccessory(), new MiuraCardProcessingModule$4(this, listener),
                new MiuraCardProcessingModule$5(this, listener));

        miuraAccessory().addAndSetupChainHandler(unsolicitedHandler);
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction, boolean showConfirmScreen, final CardProcessingRequestPINListener listener) {
        // The PIN callback gets the transaction too, because each method of the PIN listener needs
        // it alongside the accessory.
        OnlinePinHandler handler = new OnlinePinHandler(miuraAccessory(), transaction, showConfirmScreen, new MiuraCardProcessingModule$6(this, listener, transaction));

        miuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, final CardProcessingContinueTransactionListener listener) {
        EmvContinueAfterOnlineChainHandler handler = new EmvContinueAfterOnlineChainHandler(miuraAccessory(), new MiuraCardProcessingModule$2(this, listener, transaction), transaction);

        miuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void abortTransaction(final DefaultTransaction transaction, final CardProcessingAbortTransactionListener listener) {
        // Requires the transaction to carry payment details; the source decides the flag handed to
        // the abort handler.
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        // For example, a source of NFC_MAGSTRIPE or NFC_ICC gives true; any other source,
        // including null, gives false.
        boolean wasNFC = source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;

        AbortHandler handler = new AbortHandler(miuraAccessory(), wasNFC, new MiuraCardProcessingModule$3(this, listener, transaction));

        miuraAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * The notify methods share one rule: a null listener means no report is wanted, so the call is
     * dropped. Otherwise the base-class accessory is passed as the reporting accessory.
     */
    void notifyAbortSuccess(CardProcessingAbortTransactionListener listener, DefaultTransaction transaction) {
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    void notifyAbortFailure(CardProcessingAbortTransactionListener listener, DefaultTransaction transaction, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    void notifyContinueSuccess(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction) {
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    void notifyContinueFailure(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    void notifyDetectFailure(CardProcessingDetectCardListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    void notifyDetectCancel(CardProcessingDetectCardListener listener, CancelReason reason) {
        if (listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }

    /**
     * Passes the card type and magstripe data exactly as the handler delivered them.
     */
    void notifyDetectSuccess(CardProcessingDetectCardListener listener, CardType cardType, MagstripeInformation cardInformation) {
        if (listener != null) {
            listener.success(mAccessory, cardType, cardInformation);
        }
    }

    final void notifyRemoveSuccess(CardProcessingRemoveCardListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    void notifyRemoveFailure(CardProcessingRemoveCardListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }
}
