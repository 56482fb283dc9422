/*
 * Drives one card transaction on the accessory. start builds a transaction request from the
 * transaction's amount, currency and refund flag plus a start command supplied by the subclass.
 * Later, handleArqc, handleTc and handleAuthorisation store EMV data on the transaction's payment
 * details and notify a TransactionCallback; each is guarded by its own flag so it runs at most
 * once per handler instance. A failure reply is mapped to a result and reason in
 * handleTransactionFailed, which then sends an abort; finishAbort later reports from that stored
 * result, or restarts the transaction if it timed out.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.chain.listener.TransactionCallback;
import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.accessories.miura.messages.apdu.AbortRequest;
import io.mpos.accessories.miura.messages.apdu.MiuraCardInterface;
import io.mpos.accessories.miura.messages.apdu.TransactionRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base handler for card transactions on the Miura accessory.
 */

public abstract class TransactionChainHandler2 extends ChainHandler {


    final String logTag = "MiuraTransactionChainHandler";
    /**
     * Not final because setTransaction can replace it; each step reads the transaction at the time
     * it runs, so a replacement affects only later steps.
     */
    DefaultTransaction transaction;
    /**
     * Once-only guards for handleTc, handleArqc and handleAuthorisation; nothing in this class
     * resets them, so later data of the same kind is ignored.
     */
    boolean tcHandled;
    boolean arqcHandled;
    boolean dataHandled;
    /**
     * Only read in this class, in handleAuthorisation, where true stores the returned data as ARQC
     * and false stores it as AAC.
     */
    boolean arqcRequested;
    /**
     * Optional; every notify method checks it for null before calling.
     */
    final TransactionCallback transactionListener;

    public TransactionChainHandler2(MiuraPaymentAccessory accessory, ChainListener listener, DefaultTransaction transaction, TransactionCallback txcListener) {
        super(accessory, listener);
        this.transaction = transaction;
        this.transactionListener = txcListener;
    }

    /**
     * Builds the request from the current transaction on every call, so the retry from finishAbort
     * uses whatever transaction is set at that point.
     */
    private void sendTransactionRequest() {
        Currency currency = transaction.getCurrency();
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency);
        // The amount is sent as a formatted string with its currency symbol, not as a raw number.
        String currencySymbol = currencyWrapper.formatAmountWithSymbol(transaction.getAmount());
        // Currency number and exponent go out as plain decimal strings, so an exponent of 2
        // becomes "2" with no padding.
        String currencyNumber = String.format("%d", currencyWrapper.getIsoNumber());
        String currencyExponent = String.format("%d", currencyWrapper.getExponent());
        boolean isRefund = transaction.getType().isRefund();
        MiuraRequest request = new TransactionRequest(
                currencySymbol /* purchase amount */,
                isRefund /* isRefund */,
                currencyNumber /* currency code */,
                currencyExponent /* currency exponent */,
                new Date() /* date and time */,
                true /* decimal point indication */,
                true /* best grade ICC behaviour */,
                null /* auto reversal offline */,
                createStartRequest() /* start command */)
                .build();
        accessory.sendData(request.serialize());
    }

    private void notifyArqcReceived() {
        if (transactionListener != null) {
            transactionListener.onTransactionApproved(this, transaction);
        }
    }

    private void notifyTcReceived() {
        if (transactionListener != null) {
            transactionListener.onTransactionStarted(this, transaction);
        }
    }

    private void notifyAacReceived() {
        if (transactionListener != null) {
            transactionListener.onTransactionFinished(this, transaction);
        }
    }


    private void notifyOnlineArqcReceived() {
        if (transactionListener != null) {
            transactionListener.onCardRemoved(this, transaction);
        }
    }

    /**
     * Only sets the outcome fields and aborts, and listeners hear nothing until finishAbort reads
     * the stored result. CANCELED carries a cancel reason, ERROR carries an EMV error type with a
     * fallback status, and any failure not listed becomes FAILED with no extra detail.
     */
    protected void handleTransactionFailed(MiuraResponseTransactionFailed failed) {
        switch (failed.getFailure()) {
            case NoSmartCard:
                // this can happen when the user fully removes the card
                result = TransactionResult.CANCELED;
                cancelReason = AbstractCardProcessingModule.CancelReason.CARD_REMOVED;
                break;
            case UserCanceled:
                result = TransactionResult.CANCELED;
                cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                break;
            case UnsupportedCard:
                result = TransactionResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case ICCReadError:
                result = TransactionResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case InvalidCardOrNoCardResponse:
                result = TransactionResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING;
                // Of the three ERROR cases, only an unresponsive card forbids fallback.
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
                break;
            default:
                result = TransactionResult.FAILED;
                break;
        }

        // The abort runs for every failure type, after the fields are set, so finishAbort can read
        // them.
        sendAbort();
    }

    @Override
    public void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    public void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Picks the application name in this order: the preferred name, but only when the issuer code
     * table index reads "1"; otherwise the application label; otherwise a name looked up from the
     * AID and the masked card data. For example, a preferred name with an index of "2" is skipped
     * and the label is used instead.
     */
    protected void applyApplicationInfo(ArrayList<TlvObject> tc) {
        //read application info from tags and properly set them
        DefaultPaymentDetails pd = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper piWrapper = new PaymentDetailsIccWrapper(pd);

        IccInformation iccInfo = MiuraPaymentAccessory.extractIccInformationFromIccData(tc);
        piWrapper.setIccInformation(iccInfo);

        //extract label, preferred name and aid and set them on wrapper
        PrimitiveTlv aidTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, tc);
        PrimitiveTlv labelTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabel.TAG_BYTES, tc);
        PrimitiveTlv preferredTlv = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, tc);
        PrimitiveTlv issuerTableTlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, tc);

        // A missing or empty AID tag gives an empty array rather than null, both for the name
        // lookup and for the stored identifier.
        byte[] rawAid = TLVHelper.isTlvNotNullAndContainsValue(aidTlv) ? aidTlv.getValue() : new byte[0];
        String appName;
        if (TLVHelper.isTlvNotNullAndContainsValue(preferredTlv) && TLVHelper.isTlvNotNullAndContainsValue(issuerTableTlv) && "1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(issuerTableTlv).getValueAsString())) {
            //use preferred name
            appName = TagPreferredApplicationNameISOLatin1.wrap(preferredTlv).getValueAsString();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(labelTlv)) {
            appName = TagApplicationLabel.wrap(labelTlv).getValueAsString();
        } else {
            //take app name from AID list
            appName = CardHelper.nameForAID(rawAid, iccInfo.getMaskedAccountNumber(), iccInfo.getMaskedTrack2());
        }
        Log.d(logTag, "got applicationId: " + ByteHelper.toHexShortString(rawAid));
        Log.d(logTag, "label: " + appName);

        piWrapper.setApplicationIdentifier(rawAid);
        piWrapper.setApplicationName(appName);
    }

    /**
     * This finds the transaction type tag if it exists and if the outer transaction is a refund
     * it will replace the tag with a fixed one that has the value 20 (refund)
     *
     * @param data the data
     */
    public void replaceTransactionTypeTag(TlvObject[] data) {
        // The search runs on a copy stripped of class 3 tags, but any replacement is made in the
        // caller's array, matched by equals. That array is therefore changed in place.
        TlvObject[] primitives = TLVHelper.stripAllTagsWithClass(data, (byte) 3);
        TLVHelper.serializeFlatTlvObjects(primitives);

        PrimitiveTlv transType = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, primitives);
        // Only an exact REFUND type triggers the swap, while sendTransactionRequest uses
        // isRefund() to set its refund flag.
        if (transType != null && TransactionType.REFUND.equals(transaction.getType())) {
            for (int i = 0; i < data.length; i++) {
                if (data[i].equals(transType)) {
                    Log.t(logTag, "Replacing charge with refund transaction type tag");
                    data[i] = TagTransactionType.create("20");
                }
            }
        }
    }

    @Override
    public void start() {
        sendTransactionRequest();
    }


    /**
     * Stores the ARQC data and the customer verification result, then notifies.
     * applyApplicationInfo runs first and sets the ICC information, which is set again below from
     * the same tags.
     */
    protected void handleArqc(ArrayList<TlvObject> tags) {
        if (arqcHandled) {
            return;
        }
        arqcHandled = true;
        applyApplicationInfo(tags);

        PaymentDetailsIccWrapper piWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());

        IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(tags);
        PaymentDetailsCustomerVerification customerVerification = accessory.extractCustomerVerificationFromIccData(tags);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerification(customerVerification);
        // The refund swap below does the same work as replaceTransactionTypeTag, but inline on the
        // stripped array that is then stored.
        TlvObject[] clearData = TLVHelper.stripAllTagsWithClass(tags, (byte) 3);
        //replace the transaction type tag for refunds
        PrimitiveTlv transType = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, clearData);
        if (transType != null && TransactionType.REFUND.equals(transaction.getType())) {
            for (int i = 0; i < clearData.length; i++) {
                if (clearData[i].equals(transType)) {
                    Log.t(logTag, "Replacing charge with refund transaction type tag");
                    clearData[i] = TagTransactionType.create("20");
                }
            }
        }

        piWrapper.setIccInformation(iccInformation);
        piWrapper.setDataArqc(clearData);

        // The callback runs only after all data is stored, so it sees complete payment details.
        notifyArqcReceived();
    }

    /**
     * Stores the TC data without class 3 tags and notifies the callback; unlike the ARQC paths, no
     * refund type swap is applied.
     */
    protected void handleTc(ArrayList<TlvObject> tc) {
        if (tcHandled) {
            return;
        }
        tcHandled = true;
        applyApplicationInfo(tc);

        PaymentDetailsIccWrapper piWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        piWrapper.setDataTc(TLVHelper.stripAllTagsWithClass(tc, (byte) 3));
        notifyTcReceived();

    }

    /**
     * Stores the returned data as ARQC if an ARQC was requested, otherwise as AAC.
     *
     * @param tc tags
     */
    protected void handleAuthorisation(ArrayList<TlvObject> tc) {
        if (dataHandled) {
            return;
        }
        dataHandled = true;
        applyApplicationInfo(tc);

        PaymentDetailsIccWrapper piWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());

        TlvObject[] clearData = TLVHelper.stripAllTagsWithClass(tc, (byte) 3);

        // The refund swap happens only on the ARQC branch; AAC data is stored unchanged.
        if (arqcRequested) {
            //process the data as an online ARQC
            replaceTransactionTypeTag(clearData);
            piWrapper.setDataArqc(clearData);
            notifyOnlineArqcReceived();
        } else {
            piWrapper.setDataAac(clearData);
            notifyAacReceived();
        }
    }

    /**
     * Sets source, scheme, AID and ICC information. Here the AID comes from the dedicated file
     * name tag, not from the application identifier tag used by applyApplicationInfo, and it is an
     * empty array when that tag is missing.
     */
    protected void applySchemeInfo(ArrayList<TlvObject> tc) {
        IccInformation iccInfo = MiuraPaymentAccessory.extractIccInformationFromIccData(tc);
        //extract the aid from the dedicated file name
        PrimitiveTlv aidTlv = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, tc);
        byte[] rawAid = new byte[0];
        if (TLVHelper.isTlvNotNullAndContainsValue(aidTlv)) {
            rawAid = aidTlv.getValue();
        }

        //determine scheme from aid and populate payment details
        PaymentDetailsScheme scheme = CardHelper.schemeForAid(rawAid, iccInfo.getMaskedAccountNumber(), iccInfo.getMaskedTrack2());
        DefaultPaymentDetails pd = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
        pd.setSource(PaymentDetailsSource.ICC);

        pd.setScheme(scheme);

        PaymentDetailsIccWrapper piWrapper = new PaymentDetailsIccWrapper(pd);
        piWrapper.setApplicationIdentifier(rawAid);
        piWrapper.setIccInformation(iccInfo);
    }

    /**
     * Creates the start command of the transaction request for this subclass.
     *
     * @return MiuraCardInterface for this subclass of card interface
     */
    protected abstract MiuraCardInterface createStartRequest();

    protected void sendAbort() {
        // The state is set before sending, so it is already in place when the abort reply arrives.
        state = ChainState.AWAITING_TRANSACTION_ABORT;
        AbortRequest request = new AbortRequest();
        MiuraRequest built = request.build();
        accessory.sendData(built.serialize());
    }


    protected void notifyCanceled() {
        if (transactionListener != null) {
            transactionListener.onTransactionCancelled(this, transaction, cancelReason);
        }
    }

    protected void notifyEmvError() {
        if (transactionListener != null) {
            transactionListener.onEmvFallback(this, transaction, emvErrorType, fallbackStatus);
        }

    }

    protected void notifyAccessoryError() {
        if (transactionListener != null) {
            // Reports a new ACCESSORY_ERROR that carries no detail of the original failure.
            transactionListener.onTransactionFailed(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    /**
     * Dispatches on the result stored by handleTransactionFailed: CANCELED, ERROR and FAILED each
     * map to one callback, TIMED_OUT starts the transaction again, and RESULT_OK only logs an
     * error. Any other value does nothing.
     */
    protected void finishAbort() {

        if (result == TransactionResult.RESULT_OK) {
            Log.e(logTag, "Abort transaction reached with handler result ok!");
        } else if (result == TransactionResult.CANCELED) {
            notifyCanceled();
        } else if (result == TransactionResult.ERROR) {
            notifyEmvError();
        } else if (result == TransactionResult.FAILED) {
            notifyAccessoryError();
        } else if (result == TransactionResult.TIMED_OUT) {
            // The retry reuses the current transaction and leaves the once-only flags as they are.
            sendTransactionRequest();
        }
    }

}
