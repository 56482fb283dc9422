/*
 * Runs a contactless transaction on the reader while also watching for a card that is inserted or
 * swiped instead. start enables card detection and then hands over to the superclass.
 * handleResponse sends each reader message either to the inherited transaction steps or to this
 * class's card-status and failure handling. The technologyState field decides which path wins: the
 * first accepted NFC transaction message fixes it to NFC, and card-status events are then ignored.
 * An other-interface failure or a known card status instead moves it to an alternative-card state,
 * in which NFC transaction messages are ignored. The alternative card is reported through
 * onCardRead once both the failure and the card status have arrived, in either order.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.TransactionCallback;
import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.accessories.miura.messages.apdu.MiuraCardInterface;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestCardDetection;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.tlv.ContactlessTransactionTypeTlv;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;

public class NfcTransactionHandler extends TransactionChainHandler2 {

    /**
     * Keeps the payment source from the first applyApplicationInfo call; later calls update only
     * the scheme.
     */
    private boolean paymentSourceSet = false;

    /**
     * Starts UNKNOWN. It becomes NFC on the first accepted ARQC, TC or declined response,
     * ALTERNATIVE_CARD when an other-interface failure arrives first, or
     * ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED when a card status with a known card type
     * arrives first.
     */
    private NfcTechnologyState technologyState = NfcTechnologyState.UNKNOWN;

    /**
     * Set for inserted and swiped cards. Used when the other-interface failure arrives after the card
     * status.
     */
    private AbstractCardProcessingModule.CardType currentCardType;

    /**
     * Magstripe data from the last accepted card status. It is null when that status was an
     * inserted card, and it is passed to onCardRead when the other-interface failure arrives
     * second.
     */
    private MagstripeInformation currentMsrInformation;

    public NfcTransactionHandler(MiuraPaymentAccessory accessory,
                                 DefaultTransaction transaction,
                                 TransactionCallback transactionListener) {
        super(accessory, null, transaction, transactionListener);
    }

    @Override
    protected void applyApplicationInfo(ArrayList contactlessParams) {
        super.applyApplicationInfo(contactlessParams);
        IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(contactlessParams);
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        wrapper.getApplicationIdentifier();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        if (!paymentSourceSet) {
            // The source comes from the contactless transaction type tag, as found by
            // extractPaymentSource.
            paymentDetails.setSource(extractPaymentSource(contactlessParams));
            paymentSourceSet = true;
        }
        // The scheme is resolved from the application identifier together with the masked account
        // number and masked track 2 from the contactless data, and it is overwritten on every
        // call.
        paymentDetails.setScheme(CardHelper.schemeForAid(wrapper.getApplicationIdentifier(),
                iccInformation.getMaskedAccountNumber(),
                iccInformation.getMaskedTrack2()));
    }

    /**
     * Searches the parameters for the contactless transaction type TLV and returns its source, or
     * UNKNOWN when the tag is absent.
     */
    private PaymentDetailsSource extractPaymentSource(ArrayList contactlessParams) {
        PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
        PrimitiveTlv transactionType = TLVHelper.findFirstPrimitiveItemInArray(
                ByteHelper.intToStrippedByteArray(ContactlessTransactionTypeTlv.TAG_VALUE), contactlessParams);
        if (transactionType != null) {
            ContactlessTransactionTypeTlv typeTlv = ContactlessTransactionTypeTlv.fromTlv(transactionType);
            source = typeTlv.getSource();
        }
        return source;
    }

    @Override
    protected void handleTransactionFailed(MiuraResponseTransactionFailed failed) {
        // Once the reader has switched to another card interface, every further failure message is
        // ignored, including a second other-interface failure, so the pending alternative-card
        // flow is left as it is.
        if (technologyState == NfcTechnologyState.ALTERNATIVE_CARD) {
            // do nothing, just wait for the other technology to respond
            Log.d("MiuraNFCTxHandler", "Switching to other technology ongoing, ignoring transaction update");
        } else {
            // Each outcome case sets the inherited result fields first and then calls the matching
            // notify method. All four NFC error cases set fallback to ALLOWED, and NFCError and
            // NFCRestartNFC both map to CARD_NOT_SUPPORTED. Any failure not listed is reported as
            // an accessory error with result FAILED.
            switch (failed.getFailure()) {
                case NFCTimedOut:
                    result = TransactionResult.TIMED_OUT;
                    cancelReason = AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT;
                    notifyCanceled();
                    break;
                case UserCanceled:
                    result = TransactionResult.CANCELED;
                    cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                    notifyCanceled();
                    break;
                // Event order matters here. If this failure comes first, the state becomes
                // ALTERNATIVE_CARD and the card is reported once the card status arrives. If the
                // card status came first, the card is reported now with the remembered type and
                // magstripe data. In any other state this only logs.
                case NFCOtherInterfaceIccUsed:
                case NFCOtherInterfaceMagstripeUsed:
                    if (technologyState == NfcTechnologyState.UNKNOWN) {
                        technologyState = NfcTechnologyState.ALTERNATIVE_CARD;
                    } else if (technologyState == NfcTechnologyState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
                        Log.d("MiuraNFCTxHandler", "Other interface used and received card type before, notifying that alternative card is being used");
                        notifyAlternativeCard(currentCardType, currentMsrInformation);
                        // The state stays ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED, so a
                        // later card status does not report the card again, but another
                        // other-interface failure would.
                        break;
                    }
                    // Also reached right after the switch from UNKNOWN to ALTERNATIVE_CARD, so
                    // that transition logs this message too.
                    Log.d("MiuraNFCTxHandler", "Other interface used but did not receive card type before");
                    break;
                case NFCError:
                    result = TransactionResult.ERROR;
                    fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                    emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                    notifyEmvError();
                    break;
                case NFCFallbackToICCOnly:
                    result = TransactionResult.ERROR;
                    fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                    emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED;
                    notifyEmvError();
                    break;
                case NFCFallbackToICCorMSR:
                    result = TransactionResult.ERROR;
                    emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                    fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                    notifyEmvError();
                    break;
                case NFCRestartNFC:
                    result = TransactionResult.ERROR;
                    emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                    fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                    notifyEmvError();
                    break;
                default:
                    result = TransactionResult.FAILED;
                    notifyAccessoryError();
                    break;
            }
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraResponseAbort.class
        };
    }

    @Override
    public void start() {
        // The card-detection request goes out before the superclass start runs, so it reaches the
        // reader ahead of anything the superclass sends.
        MiuraRequest request = new MiuraRequestCardDetection((byte) 0x19).build();
        accessory.sendData(request.serialize());
        super.start();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        Log.t("MiuraNFCTxHandler", "handling: status=" + state + " class=" + response.getClass() + " message=" + response);
        // An abort response counts only while state is AWAITING_TRANSACTION_ABORT, and a
        // transaction-failed message only when its status is not a success. Any other message, or
        // either of these two outside its condition, is dropped.
        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            MiuraResponseTransactionOnlineAuthorisation arqc = (MiuraResponseTransactionOnlineAuthorisation) response;
            handleArqc(arqc.getItems());
        } else if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged statusChanged = (MiuraUnsolicitedCardStatusChanged) response;
            handleCardStatus(statusChanged);
        } else if (response instanceof MiuraResponseTransactionApproved) {
            MiuraResponseTransactionApproved tc = (MiuraResponseTransactionApproved) response;
            handleTc(tc.getItems());
        } else if (response instanceof MiuraResponseTransactionDeclined) {
            MiuraResponseTransactionDeclined authorisation = (MiuraResponseTransactionDeclined) response;
            handleAuthorisation(authorisation.getItems());
        } else if (state == ChainState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            finishAbort();
        } else if (!isSuccessResponse(response) && response instanceof MiuraResponseTransactionFailed) {
            MiuraResponseTransactionFailed failed = (MiuraResponseTransactionFailed) response;
            handleTransactionFailed(failed);
        }
    }

    @Override
    protected void handleArqc(ArrayList items) {
        // ARQC, TC and declined responses are ignored in either alternative-card state. Otherwise
        // the first of them fixes technologyState to NFC, so later card-status events are ignored.
        if (technologyState == NfcTechnologyState.ALTERNATIVE_CARD
                || technologyState == NfcTechnologyState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            // do nothing, just wait for the other technology to respond
                Log.d("MiuraNFCTxHandler", "Switching to other technology ongoing, ignoring transaction update");
        } else {
            technologyState = NfcTechnologyState.NFC;
            super.handleArqc(items);
        }
    }

    @Override
    protected void handleTc(ArrayList items) {
        // Same gate as handleArqc, applied before the approval items go to the superclass.
        if (technologyState == NfcTechnologyState.ALTERNATIVE_CARD
                || technologyState == NfcTechnologyState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            // do nothing, just wait for the other technology to respond
            Log.d("MiuraNFCTxHandler", "Switching to other technology ongoing, ignoring transaction update");
        } else {
            technologyState = NfcTechnologyState.NFC;
            super.handleTc(items);
        }
    }

    @Override
    protected void handleAuthorisation(ArrayList items) {
        // Same gate as handleArqc, applied to the declined-transaction items.
        if (technologyState == NfcTechnologyState.ALTERNATIVE_CARD
                || technologyState == NfcTechnologyState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            // do nothing, just wait for the other technology to respond
            Log.d("MiuraNFCTxHandler", "Switching to other technology ongoing, ignoring transaction update");
        } else {
            technologyState = NfcTechnologyState.NFC;
            super.handleAuthorisation(items);
        }
    }

    @Override
    protected MiuraCardInterface createStartRequest() {
        // Names NFC as the card interface this handler starts transactions on.
        return MiuraCardInterface.NFC;
    }

    private void handleCardStatus(MiuraUnsolicitedCardStatusChanged statusChanged) {
        // Card status no longer matters once NFC has taken over the transaction.
        if (technologyState == NfcTechnologyState.NFC) {
            Log.d("MiuraNFCTxHandler", "NFC is already ongoing, ignoring card status");
        } else if (!isSuccessResponse(statusChanged)) {
            Log.e("MiuraNFCTxHandler", "SwipeCard received illegal message: " + ByteHelper.toHexShortString(statusChanged.getTlv().serialize()));
            // A failed card status ends the transaction with an accessory error, whatever the
            // technologyState.
            transactionListener.onTransactionFailed(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        } else {
            // Card type is derived from the status flags: inserted and swiped gives EMV, and
            // inserted only gives ICC. Not inserted but with the contactless flag gives MAGSTRIPE,
            // and anything else stays UNKNOWN and is only logged.
            AbstractCardProcessingModule.CardType cardType = AbstractCardProcessingModule.CardType.UNKNOWN;
            if (statusChanged.isContactless()) {
                cardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;
            }
            if (statusChanged.isCardInserted()) {
                if (statusChanged.isCardSwiped()) {
                    cardType = AbstractCardProcessingModule.CardType.EMV;
                } else {
                    cardType = AbstractCardProcessingModule.CardType.ICC;
                }
                currentCardType = cardType;
                // just remember it now, when pan is available notify
                Log.d("MiuraNFCTxHandler", "Alternative card present, remembering the card type");
            }
            if (cardType == AbstractCardProcessingModule.CardType.UNKNOWN) {
                Log.t("MiuraNFCTxHandler", "No magstripe or ICC/EMV cards...");
            } else {
                Log.d("MiuraNFCTxHandler", "active technology=" + technologyState);
                // Only an undecided state moves to awaiting. If the other-interface failure has
                // already arrived, the state is ALTERNATIVE_CARD and the card is reported below
                // instead.
                if (technologyState == NfcTechnologyState.UNKNOWN) {
                    technologyState = NfcTechnologyState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED;
                }
                MagstripeInformation msrInformation = null;
                if (AbstractCardProcessingModule.CardType.MAGSTRIPE == cardType) {
                    msrInformation = new MagstripeInformation(statusChanged.getPan());
                    msrInformation.setRawTrack2(statusChanged.getAtr());
                    msrInformation.setTrack3(statusChanged.getCardholderName());
                    msrInformation.setSredData(statusChanged.getExpiryDate());
                    msrInformation.setSredKSN(statusChanged.getServiceCode());
                    Log.d("MiuraNFCTxHandler", msrInformation.toString());
                    currentCardType = cardType;
                }
                // Overwritten for every known card type, so it is null after an inserted card and
                // holds the swipe data after a magstripe one; the failure handler uses it when the
                // failure arrives second.
                currentMsrInformation = msrInformation;
                if (technologyState == NfcTechnologyState.ALTERNATIVE_CARD) {
                    Log.d("MiuraNFCTxHandler", "Other interface used already received, notifying alternative card used");
                    notifyAlternativeCard(cardType, msrInformation);
                }
            }
        }
    }

    /**
     * Reports the card through onCardRead only when a transaction listener is set.
     */
    private void notifyAlternativeCard(AbstractCardProcessingModule.CardType cardType, MagstripeInformation msrInformation) {
        if (transactionListener != null) {
            transactionListener.onCardRead(this, transaction, cardType, msrInformation);
        }
    }

}
