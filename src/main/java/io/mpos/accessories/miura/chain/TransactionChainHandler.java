/*
 * Runs the Miura card transaction for the ICC interface on top of TransactionChainHandler2,
 * routing each transaction-related response to the matching step. Online-authorisation, approved
 * and declined messages go to inherited handlers. The TRM-stage message applies scheme information
 * and asks the TransactionCallback whether to proceed, then answers the accessory with either a
 * terminal ID request or an AbortRequest. An abort response ends the transaction only while the
 * state is AWAITING_TRANSACTION_ABORT. A failed-transaction message is handled only when it is not
 * a success response.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.TransactionCallback;
import io.mpos.accessories.miura.messages.apdu.MiuraCardInterface;
import io.mpos.accessories.miura.messages.apdu.AbortRequest;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestTerminalId;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionTRMStage;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;

public class TransactionChainHandler extends TransactionChainHandler2 {
    public TransactionChainHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction,
                                   TransactionCallback transactionListener) {
        // Null is passed as the generic chain listener; progress is reported through the
        // TransactionCallback instead.
        super(accessory, null, transaction, transactionListener);
    }

    private void handleTrmStage(MiuraResponseTransactionTRMStage miuraResponseTransactionTRMStage) {
        Log.t("MiuraTransactionChainHandler", "got trm stage response, items include: " + miuraResponseTransactionTRMStage.getItems());
        // applySchemeInfo runs before canProceed, so any scheme details it records are in place
        // when the callback and notifyArqcReceived read the transaction.
        applySchemeInfo(miuraResponseTransactionTRMStage.getItems());

        if (transactionListener != null) {
            Log.t("MiuraTransactionChainHandler", "now asking to continue after identification");
            boolean result = transactionListener.canProceed(this, transaction);

            // A yes answer clears arqcRequested and sends the terminal ID, and a no answer sets it
            // and sends the abort request. Without a callback, the no path is always taken.
            if (result) {
                Log.t("MiuraTransactionChainHandler", "result is YES");
                arqcRequested = false;
                notifyArqcReceived();
            } else {
                Log.t("MiuraTransactionChainHandler", "result is NO");
                arqcRequested = true;
                sendTransactionRequest();
            }
        } else {
            arqcRequested = true;
            sendTransactionRequest();
        }
    }

    private void sendTransactionRequest() {
        AbortRequest msg = new AbortRequest();
        this.accessory.sendData(msg.build().serialize());
    }

    private void notifyArqcReceived() {
        // The provider must be a DefaultProvider; any other type makes this cast throw
        // ClassCastException.
        ResourceHandler resourceHandler = ((DefaultProvider)this.transaction.getProvider()).getResourceHandler();

        WhitelistAccessory whitelistAccessory = null;

        try {
            // A lookup that throws MposRuntimeException is treated like a missing whitelist entry
            // and leads to the fallback terminal ID below.
            whitelistAccessory = resourceHandler.getWhitelistAccessoryForAccessory(accessory);
        } catch (MposRuntimeException e) {
            // no accessory
        }

        String terminalID;

        // The terminal ID comes from the whitelist entry for the card's scheme. When either the
        // entry or its ID for that scheme is missing, the fixed eight-character value is sent
        // instead and the gap is logged.
        if (whitelistAccessory != null) {
            if (whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme()) != null) {
                terminalID = whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme());
            } else {
                Log.e("MiuraTransactionChainHandler", "no terminalId found for scheme: " + transaction.getPaymentDetails().getScheme());
                terminalID = "00000000";
            }
        } else {
            Log.e("MiuraTransactionChainHandler", "no whitelist item found for " + accessory.getAccessoryDetails().getSerialNumber());
            terminalID = "00000000";
        }

        MiuraRequestTerminalId terminalIdRequest = new MiuraRequestTerminalId(terminalID);
        accessory.sendData(terminalIdRequest.build().serialize());
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraResponseTransactionTRMStage.class,
                MiuraResponseAbort.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        Log.t("MiuraTransactionChainHandler", "handling: class=" + response.getClass() + " message=" + response);
        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            handleArqc(((MiuraResponseTransactionOnlineAuthorisation) response).getItems());
        } else if (response instanceof MiuraResponseTransactionApproved) {
            handleTc(((MiuraResponseTransactionApproved) response).getItems());
        } else if (response instanceof MiuraResponseTransactionDeclined) {
            handleAuthorisation(((MiuraResponseTransactionDeclined) response).getItems());
        } else if (response instanceof MiuraResponseTransactionTRMStage) {
            handleTrmStage((MiuraResponseTransactionTRMStage) response);
        } else if (state == ChainState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
                    finishAbort();
        } else if (!isSuccessResponse(response) && (response instanceof MiuraResponseTransactionFailed)) {
            handleTransactionFailed((MiuraResponseTransactionFailed) response);
        }

    }

    @Override
    protected MiuraCardInterface createStartRequest() {
        return MiuraCardInterface.ICC;
    }


}
