/*
 * Drives a Miura card reader through a communication module. connect starts the link on a
 * background task, and when the module reports CONNECTED, a chain of asynchronous steps runs in a
 * fixed order: system initialize, device information, NFC eligibility, encryption status,
 * subscriptions to status, battery, card, key and PIN updates, then the idle screen. Only after
 * that chain does the pending connect listener hear the result. Incoming bytes are assembled into
 * ISO block frames, joined into messages, parsed as Miura responses and handed to registered chain
 * handlers, newest first. The handler deque, the pending listener and the PIN flags are shared
 * state across these paths; the PIN flags later decide the customer verification reported for a
 * transaction. Static TLV parsing turns ICC data into card information, and whitelist checks
 * decide whether configuration, firmware or software must be updated.
 */
package io.mpos.accessories.miura;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.modules.ChainedMessageReader;
import io.mpos.accessories.miura.modules.MiuraCardProcessingModule;
import io.mpos.accessories.miura.modules.MiuraDisplayModule;
import io.mpos.accessories.miura.modules.MiuraInteractionModule;
import io.mpos.accessories.miura.modules.MiuraSecurityModule;
import io.mpos.accessories.miura.modules.MiuraStatusModule;
import io.mpos.accessories.miura.modules.MiuraSystemModule;
import io.mpos.accessories.miura.tipping.MiuraTippingComponent;
import io.mpos.accessories.miura.tlv.CardholderVerificationMethod;
import io.mpos.accessories.miura.tlv.CardholderVerificationStatusTlv;
import io.mpos.accessories.miura.tlv.MaskedPanTlv;
import io.mpos.accessories.miura.tlv.MaskedTrack2EquivalentTlv;
import io.mpos.accessories.miura.tlv.MaskedTrack2NfcTlv;
import io.mpos.accessories.miura.tlv.OnlinePinBlockATlv;
import io.mpos.accessories.miura.tlv.OnlinePinBlockBTlv;
import io.mpos.accessories.miura.tlv.SredDataTlv;
import io.mpos.accessories.miura.tlv.SredKeySerialNumberTlv;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagApplicationExpiryDate;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagCardholderName;
import io.mpos.specs.emv.TagCardholderNameExtended;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Payment accessory for the Miura family. It owns the per-device modules created in the
 * constructor and routes every parsed response to the chain handlers registered with it.
 */
public class MiuraPaymentAccessory extends AbstractPaymentAccessory {
    private static final String TAG = "MiuraPaymentAccessory";

    /**
     * Compared part by part as numbers (MiuraSystemModule.compareVersions). "1-29" and "1-4" are
     * below it, "1-30" matches it and "1-100" is above it.
     */
    public static final String MPI_VERSION_EXTENDED_DEVICE_INFO = "1-30";

    /**
     * Keeps partial input between handleQueuedData calls, so a frame split across two reads is
     * only returned once all its bytes have arrived.
     */
    private IsoBlockFrameReader frameReader = new IsoBlockFrameReader();
    /**
     * Joins chained frames into one message; a null result from process is skipped and nothing is
     * dispatched for that frame.
     */
    private ChainedMessageReader isoFrameDecoder = new ChainedMessageReader();
    /**
     * Raw deque of ChainHandler objects. Every change and every iteration of its contents happens
     * while holding the deque's own monitor. New handlers are appended at the tail, and
     * dispatchResponse walks from the tail, so the most recently added handler is asked first.
     */
    private final Deque chainHandlers;

    /**
     * Listener passed to connect. It is held until the setup chain after CONNECTED ends, and is
     * then called once through completePending or notifyFailure, which both clear it so a later
     * event cannot report to it again.
     */
    private SuccessFailureListener pendingListener = null;

    private TippingAccessoryComponent tippingComponent;

    /**
     * True between the first digit event of a PIN entry and its end; it decides whether the next
     * digit event reports STARTED or UPDATED.
     */
    private boolean pinEntryActive = false;
    /**
     * Set only when the reader reports the PIN as OK and reset when a new entry starts.
     * extractCustomerVerificationFromIccData falls back to it when the ICC data carries no usable
     * verification status.
     */
    private boolean pinVerified = false;

    /**
     * Maps a reader PIN event to a PIN status and updates the two PIN flags. Example: with no
     * entry active, DIGITS_CHANGED with 1 digit gives STARTED and marks the entry active; a second
     * DIGITS_CHANGED with 2 digits gives UPDATED; OK then gives COMPLETED, ends the entry and sets
     * pinVerified. Any event not matched by a case leaves pinStatus null in the returned
     * information.
     */
    final PinInformation pinInformationFor(AccessoryPinEvent event, int digitsEntered) {
        PinInformationStatus pinStatus = null;

        switch (event) {
            // UNKNOWN is treated exactly like a digit change, so it can also open a new entry and
            // clear an earlier verification.
            case UNKNOWN:
                if (pinEntryActive) {
                    pinStatus = PinInformationStatus.UPDATED;
                } else {
                    pinStatus = PinInformationStatus.STARTED;
                    pinEntryActive = true;
                    pinVerified = false;
                }
                break;
            case DIGITS_CHANGED:
                if (pinEntryActive) {
                    pinStatus = PinInformationStatus.UPDATED;
                } else {
                    pinStatus = PinInformationStatus.STARTED;
                    pinEntryActive = true;
                    pinVerified = false;
                }
                break;
            // ENTRY_ERROR and ENTRY_COMPLETED end the entry, so the next digit event reports
            // STARTED again, but they keep pinVerified as it is. registerPinUpdates filters both
            // events out before calling this method.
            case ENTRY_ERROR:
                pinEntryActive = false;
                pinStatus = PinInformationStatus.UPDATED;
                break;
            case ENTRY_COMPLETED:
                pinEntryActive = false;
                pinStatus = PinInformationStatus.UPDATED;
                break;
            case OK:
                pinStatus = PinInformationStatus.COMPLETED;
                pinEntryActive = false;
                pinVerified = true;
                break;
            // INCORRECT and LAST_TRY change neither flag, so an entry still counted as active
            // keeps reporting UPDATED on its next digits.
            case INCORRECT:
                pinStatus = PinInformationStatus.INCORRECT;
                break;
            case LAST_TRY:
                pinStatus = PinInformationStatus.LAST_TRY;
                break;
        }
        return new DefaultPinInformation(pinStatus, digitsEntered);
    }

    /**
     * Asks each handler to abort before dropping them all, so none is left waiting on a response
     * that will never be dispatched. It runs once on the empty deque in the constructor and again
     * on every DISCONNECTED.
     */
    private void clearChainHandlers() {
        synchronized (chainHandlers) {
            for (Object chainer : chainHandlers) {
                ((ChainHandler) chainer).abort();
            }
            chainHandlers.clear();
        }
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    /**
     * Calls the base class directly. connectionStateChanged in this class would start the whole
     * setup chain again when given CONNECTED, so the setup listener must publish the state through
     * this method instead.
     */
    private void applyConnectionState(AccessoryConnectionState state) {
        super.connectionStateChanged(state);
    }

    /**
     * Offers a response to the handlers from newest to oldest, calling handle on each one whose
     * matches returns true. The lock is held for the whole walk, so handlers cannot be added or
     * removed while a response is delivered.
     */
    private void dispatchResponse(MiuraResponse response) {
        synchronized (chainHandlers) {
            Iterator iterator = chainHandlers.descendingIterator();
            while (iterator.hasNext()) {
                final ChainHandler handler = (ChainHandler) iterator.next();
                if (handler.matches(response)) {
                    Log.d(TAG, "dispatching response to handler " + handler);
                    handler.handle(response);

                    // An unsolicited response goes to every matching handler, while a solicited
                    // one goes only to the newest match. Example: with two handlers matching an
                    // unsolicited card event both receive it, but with two handlers matching a
                    // command reply only the later-added one does.
                    if (!response.isUnsolicited()) {
                        Log.d(TAG, "stopping dispatching, as we have a solicited message");
                        //stop dispatching with the first handler who is listening to a non unsolicited response
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reports the error to the pending listener if one is set, then clears it so the listener is
     * told at most once.
     */
    private void notifyFailure(MposError error) {
        if (pendingListener != null) {
            pendingListener.onFailure(error);
        }
        clearPendingListener();
    }

    private void setPendingListener(SuccessFailureListener listener) {
        pendingListener = listener;
    }

    private void clearPendingListener() {
        pendingListener = null;
    }

    /**
     * Entry point of the setup chain that runs each time the module reports CONNECTED.
     */
    private void setupAfterReconnect(final SuccessFailureListener listener) {
        Log.i(TAG, "setting up device after reconnect");
        this.initializeSystem(listener);
    }

    /**
     * Reports success with a null result to the pending listener, if any, then clears it.
     */
    final void completePending() {
        if (pendingListener != null) {
            pendingListener.onSuccess(null);
        }
        clearPendingListener();
    }

    /**
     * First step of the setup chain. Each step hands the same listener to the next one on success
     * and passes any error straight to it, so the first failing step ends the chain and no later
     * step runs.
     */
    private void initializeSystem(final SuccessFailureListener listener) {
        mSystemModule.initialize(new SystemInitializeListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory) {
                fetchDeviceInformation(listener);
            }
        });
    }

    /**
     * Needs the software version from fetchDeviceInformation, since compareVersions throws on
     * a null argument. Features and requirements are only ever added here, never removed. The
     * features are an EnumSet, so repeated calls keep one NFC entry.
     */
    final void updateNfcEligibility() {
        // True when the device version is below "1-30". For example, "1-29" is not eligible,
        // while "1-30" and "1-31" are.
        if (MiuraSystemModule.compareVersions(MPI_VERSION_EXTENDED_DEVICE_INFO, mAccessoryDetails.getSoftwareVersion()) > 0) {
            Log.t(TAG, "NFC not eligible, current MPI version= " + mAccessoryDetails.getSoftwareVersion() + " required=" + MPI_VERSION_EXTENDED_DEVICE_INFO);
        } else {
            Log.t(TAG, "NFC eligible, current MPI version= " + mAccessoryDetails.getSoftwareVersion() + " required=" + MPI_VERSION_EXTENDED_DEVICE_INFO);
            // NFC is added only for the M007 and M010 types, so an eligible version alone is not
            // enough. mAccessoryType must already hold the type reported by the device.
            if (mAccessoryType == AccessoryType.MIURA_M007 || mAccessoryType == AccessoryType.MIURA_M010) {
                mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.NFC);
            }
            // Only the M010 gets the two extra requirements, on top of NFC.
            if (mAccessoryType == AccessoryType.MIURA_M010) {
                mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
                mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
            }
        }
    }

    /**
     * Replaces the stored details with those from the device. An UNKNOWN type keeps the previous
     * one, so the MIURA_SHUTTLE default set in the constructor stays in that case. Eligibility is
     * checked here because it needs the software version that has just arrived.
     */
    final void fetchDeviceInformation(final SuccessFailureListener listener) {
        Log.d(TAG, "getting device information");
        mSystemModule.getInformation(new SystemGetInformationListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory, AccessoryDetails details, AccessoryType type) {
                mAccessoryDetails = details;
                if (!AccessoryType.UNKNOWN.equals(type)) {
                    mAccessoryType = type;
                }

                updateNfcEligibility();

                fetchEncryptionStatus(listener);
            }
        });
    }

    /**
     * Stores the encryption details before the subscriptions start, so they are available once
     * setup completes.
     */
    final void fetchEncryptionStatus(final SuccessFailureListener listener) {
        Log.d(TAG, "getting p2pe status");
        mSecurityModule.getEncryptionStatus(new EncryptionGetStatusListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory, EncryptionDetails details) {
                mEncryptionDetails = details;
                Log.t(TAG, "encryption details generic=" + mEncryptionDetails.getGenericState() +
                        " sred=" + mEncryptionDetails.getSredState() + " pin=" + mEncryptionDetails.getPinState());
                registerStatusUpdates(listener);
            }
        });
    }

    /**
     * Builds card information from a list of ICC TLV items, using the first item found for each
     * tag; missing tags leave their field unset. The order of steps matters: masked NFC track 2
     * data replaces the PAN and expiry found earlier, while masked track 2 equivalent data only
     * fills fields that are still empty. Example: with a masked PAN tag and NFC track 2 present,
     * the PAN comes from track 2; with only the track 2 equivalent present, the PAN tag value is
     * kept.
     */
    public static IccInformation extractIccInformationFromIccData(ArrayList iccData) {
        IccInformation information = new IccInformation();

        // maskedPan
        PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(MaskedPanTlv.TAG, iccData);
        if (tlv != null) {
            information.setMaskedAccountNumber(CardHelper.maskAccountNumber(MaskedPanTlv.fromTlv(tlv).getValueAsString()));
        }

        // cardSequenceNumber
        PrimitiveTlv seqTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES, iccData);
        if (seqTlv != null) {
            information.setCardSequenceNumber(TagApplicationPrimaryAccountNumberSequenceNumber.wrap(seqTlv).getValueAsString());
        }

        // expirationDate
        tlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationExpiryDate.TAG_BYTES, iccData);
        if (tlv != null) {
            information.setExpirationDate(TagApplicationExpiryDate.wrap(tlv).getExpiryDate());
        }

        // sredData
        tlv = TLVHelper.findFirstPrimitiveItemInArray(SredDataTlv.tag, iccData);
        if (tlv != null) {
            information.setSredData(SredDataTlv.fromTlv(tlv).getValueAsString());
        }

        // sredKSN
        tlv = TLVHelper.findFirstPrimitiveItemInArray(SredKeySerialNumberTlv.tag, iccData);
        if (tlv != null) {
            information.setSredKSN(SredKeySerialNumberTlv.fromTlv(tlv).getValueAsString());
        }

        // pinData
        tlv = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockATlv.TAG, iccData);
        if (tlv != null) {
            information.setPinData(ByteHelper.toHexShortString(tlv.getValue()));
        }

        // pinKSN
        tlv = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockBTlv.TAG, iccData);
        if (tlv != null) {
            information.setPinKSN(ByteHelper.toHexShortString(tlv.getValue()));
        }

        // cardholder
        String cardholder = null;
        // The extended name is preferred; the plain name is read only when there is no extended
        // tag or its value is null.
        tlv = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderNameExtended.TAG_BYTES, iccData);
        if (tlv != null) {
            cardholder = TagCardholderNameExtended.wrap(tlv).getValueAsString();
        }
        if (cardholder == null) {
            tlv = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderName.TAG_BYTES, iccData);
            if (tlv != null) {
                cardholder = TagCardholderName.wrap(tlv).getValueAsString();
            }
        }

        if (cardholder != null) {
            information.setCardholderName(cardholder);
        }

        // masked track 2 data overrides the values found above
        tlv = TLVHelper.findFirstPrimitiveItemInArray(MaskedTrack2NfcTlv.TAG, iccData);
        // The account number, masked track and expiry derived from track 2 are set
        // unconditionally, whatever the parse calls return.
        if (tlv != null) {
            String track2 = MaskedTrack2NfcTlv.fromTlv(tlv).getValueAsString();

            final String info = CardHelper.parseAccountNumberFromTrack2(track2);
            information.setMaskedAccountNumber(CardHelper.maskAccountNumber(info));

            information.setMaskedTrack2(CardHelper.maskTrack2Data(track2));

            final String date = CardHelper.parseExpiryDateFromTrack2(track2);
            information.setExpirationDate(date);
        }

        // masked track 2 equivalent data only fills missing values
        tlv = TLVHelper.findFirstPrimitiveItemInArray(MaskedTrack2EquivalentTlv.TAG, iccData);
        // These null checks run after the NFC track step, so values taken from NFC track 2 are
        // never replaced here.
        if (tlv != null) {
            String track2 = MaskedTrack2EquivalentTlv.fromTlv(tlv).getValueAsString();

            final String info = CardHelper.parseAccountNumberFromTrack2(track2);
            final String masked = CardHelper.maskAccountNumber(info);
            if (information.getMaskedAccountNumber() == null) {
                information.setMaskedAccountNumber(masked);
            }

            if (information.getMaskedTrack2() == null) {
                information.setMaskedTrack2(CardHelper.maskTrack2Data(track2));
            }

            final String date = CardHelper.parseExpiryDateFromTrack2(track2);
            if (information.getExpirationDate() == null) {
                information.setExpirationDate(date);
            }
        }

        return information;
    }

    /**
     * Subscribes to accessory state changes. success moves the setup chain on, while every later
     * update is posted on the event bus for as long as the subscription lasts.
     */
    final void registerStatusUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited status");
        mStatusModule.attachToAccessoryStatusUpdates(new AccessoryStatusUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory) {
                registerBatteryUpdates(listener);
            }

            @Override
            public void update(Accessory accessory, AccessoryState currentState) {
                BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(accessory, currentState));
            }
        });
    }

    /**
     * Stores the battery state reported on subscription before going on, so it is set when setup
     * completes; later updates are stored as well and then posted.
     */
    final void registerBatteryUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited battery state");
        mStatusModule.attachToBatteryStatusUpdates(new AccessoryBatteryStatusUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
                mAccessoryBatteryState = batteryState;
                mBatteryLevel = batteryLevel;
                registerCardUpdates(listener);
            }

            @Override
            public void update(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
                mAccessoryBatteryState = batteryState;
                mBatteryLevel = batteryLevel;
                BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory, batteryState, batteryLevel));
            }
        });
    }

    /**
     * Sets mCardPresent from the state reported on subscription: INSERTED gives true, any other
     * event gives false.
     */
    final void registerCardUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited card event");
        mStatusModule.attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory, AccessoryCardEvent cardEvent) {
                mCardPresent = (cardEvent == AccessoryCardEvent.INSERTED);

                registerKeyUpdates(listener);
            }

            @Override
            public void update(Accessory accessory, AccessoryCardEvent cardEvent) {
                // Events other than INSERTED and REMOVED keep the stored presence, but they are
                // still posted below.
                if (cardEvent == AccessoryCardEvent.INSERTED) {
                    mCardPresent = true;
                } else if (cardEvent == AccessoryCardEvent.REMOVED) {
                    mCardPresent = false;
                }

                // One-shot request: the flag is cleared before the idle screen is shown, so only
                // the first removal after it was set shows the idle screen. The result of that
                // display call is ignored.
                if (mShowIdleScreenTimerAfterCardRemoval) {
                    // show the idle screen once the card has been removed, if requested
                    if (!mCardPresent) {
                        mShowIdleScreenTimerAfterCardRemoval = false;
                        mDisplayModule.displayIdleScreen(new NoOpIdleScreenListener());
                    }
                }

                BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(accessory, cardEvent));
            }
        });
    }

    /**
     * Subscribes to key presses; after success the chain moves on to PIN updates, and each later
     * key event is posted on the bus.
     */
    final void registerKeyUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited key status");
        mStatusModule.attachToKeyPressedUpdates(new AccessoryKeyUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory) {
                registerPinUpdates(listener);
            }

            @Override
            public void update(Accessory accessory, AccessoryKeyEvent keyEvent) {
                BusProvider.getInstance().post(new AccessoryKeyPressedBusEvent(accessory, keyEvent));
            }
        });
    }

    /**
     * Subscribes to PIN events and then finishes setup with the idle screen.
     */
    final void registerPinUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited pin event");
        mStatusModule.attachToPinUpdates(new AccessoryPinUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory) {
                showIdleScreen(listener);
            }

            @Override
            public void update(Accessory accessory, AccessoryPinEvent pinEvent, int digitsEntered) {
                // ENTRY_COMPLETED and ENTRY_ERROR are dropped here, so they produce no display
                // update and do not reach pinInformationFor; the entry stays marked active until
                // another event ends it.
                if (!AccessoryPinEvent.ENTRY_COMPLETED.equals(pinEvent) &&
                        !AccessoryPinEvent.ENTRY_ERROR.equals(pinEvent)) {
                    PinInformation pinInformation = pinInformationFor(pinEvent, digitsEntered);
                    BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(
                            null, DisplayUpdateType.PIN,
                            new DefaultPINDisplayUpdateSupport(accessory, pinInformation)));
                }
            }
        });
    }

    /**
     * Last step of the setup chain; success reports a null result to the listener passed along
     * since initializeSystem.
     */
    final void showIdleScreen(final SuccessFailureListener listener) {
        Log.d(TAG, "finishing setup by setting idle screen");
        mDisplayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void success(Accessory accessory) {
                listener.onSuccess(null);
            }
        });
    }

    /**
     * Appends the handler at the tail, so it is the first one dispatchResponse asks. It is
     * registered before start is called, so it is already in the deque by the time start runs.
     */
    public void addAndSetupChainHandler(ChainHandler handler) {
        Log.t(TAG, "request to add handler " + handler);
        synchronized (chainHandlers) {
            chainHandlers.add(handler);
        }
        handler.start();
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    /**
     * Only required entries whose names end in "cfg", in any case, are compared. Names must match
     * exactly and versions ignoring case; if several current items share a name the last one is
     * used. Example: required "a.cfg" version "2" against current "a.cfg" version "2" gives no
     * update, while a missing "a.cfg" or version "1" returns true at once. A null requirement list
     * returns false.
     */
    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory accessoryConfiguration) {
        Log.t(TAG, "configurationUpdateRequired");
        if (accessoryConfiguration.getRequiredConfiguration() != null) {
            Log.t(TAG, "currentConfig: " + mCurrentConfiguration + " required: " + accessoryConfiguration.getRequiredConfiguration());

            for (WhitelistAccessoryRequirement required : accessoryConfiguration.getRequiredConfiguration()) {
                if (required.getName().toLowerCase().endsWith("cfg")) {
                    // it's a config we're looking for
                    ConfigurationItem current = null;
                    for (ConfigurationItem item : mCurrentConfiguration) {
                        if (required.getName().equals(item.getName())) {
                            current = item;
                        }
                    }

                    if (current == null) {
                        Log.t(TAG, "missing config: " + required.getName());
                        return true;
                    }

                    String currentV = current.getVersion();
                    if (!currentV.equalsIgnoreCase(required.getVersion())) {
                        Log.t(TAG, "version mismatch. config=" + required.getName() + " version=" + required.getVersion() + " available=" + currentV);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Stores the listener as pending and connects on a bolts background task, so the caller never
     * blocks on the module. A successful module connect does not complete the listener; that
     * happens only after connectionStateChanged gets CONNECTED and the setup chain ends.
     */
    @Override
    public void connect(final SuccessFailureListener listener) {
        Log.i(TAG, "connecting to communication module");

        setPendingListener(listener);

        Task.callInBackground(new Callable() {
            @Override
            public Object call() {
                try {
                    mCommunicationModule.connect(MiuraPaymentAccessory.this, new SuccessFailureListener() {
                        @Override
                        public void onFailure(MposError error) {
                            notifyFailure(error);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            Log.d(TAG, "now connected to accessory, waiting for status change to complete setup");
                            //< no handling here - setup continues in "connectionStateChanged"
                        }
                    });
                } catch (Exception e) {
                    // A synchronous exception from the module is wrapped and reported through the
                    // pending listener like an asynchronous failure.
                    DefaultMposError error = new DefaultMposError(e);
                    notifyFailure(error);
                }
                return null;
            }
        });
    }

    /**
     * Reacts to the module's link state before publishing it. DISCONNECTED aborts and drops every
     * handler, CONNECTED_BUT_UNAVAILABLE drops them without aborting, and other states other than
     * CONNECTED pass straight through.
     */
    @Override
    public void connectionStateChanged(final AccessoryConnectionState state) {
        Log.d(TAG, "connection state changed. current[" + getConnectionState() + "] new[" + state + "]");

        if (state == AccessoryConnectionState.DISCONNECTED) {
            clearChainHandlers();
            super.connectionStateChanged(state);

        } else if (state == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            synchronized (chainHandlers) {
                chainHandlers.clear(); //no cleanup
            }

            super.connectionStateChanged(state);

        } else if (state == AccessoryConnectionState.CONNECTED) {
            // CONNECTED is published only after the setup chain ends, on success and on failure
            // alike, so observers never see CONNECTED while setup is still running, and the
            // connect listener hears the result first.
            setupAfterReconnect(new SuccessFailureListener() {
                @Override
                public void onFailure(MposError error) {
                    notifyFailure(error);

                    applyConnectionState(state);
                }

                @Override
                public void onSuccess(Object o) {
                    completePending();

                    applyConnectionState(state);
                }
            });

        } else {
            super.connectionStateChanged(state);
        }

    }

    /**
     * Stops a pending idle-screen timer before disconnecting, so the display module does not act
     * on a link that is going away.
     */
    @Override
    public void disconnect(SuccessFailureListener listener) {
        // cancel timer for idle screen (if still running)
        mDisplayModule.cancelDisplayIdleScreenAfterTimeout();

        // disconnect communication module
        mCommunicationModule.disconnect(listener);
    }

    /**
     * Adapts the display module's callbacks to the payment-level listener; the accessory argument
     * is dropped.
     */
    @Override
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        mDisplayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.failure(error);
            }

            @Override
            public void success(Accessory accessory) {
                listener.success();
            }
        });
    }

    /**
     * Forwards the result of the display module, casting the source to Accessory and the resource
     * to String[] before calling the caller's listener.
     */
    @Override
    public void displayText(final GenericOperationSuccessFailureListener listener, String[] text) {
        mDisplayModule.displayText(text, new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationFailure(Object source, MposError error) {
                failed((Accessory) source, error);
            }

            @Override
            public void onOperationSuccess(Object source, Object resource) {
                succeeded((Accessory) source, (String[]) resource);
            }

            private void failed(Accessory accessory, MposError error) {
                listener.onOperationFailure(accessory, error);
            }

            private void succeeded(Accessory accessory, String[] receipt) {
                listener.onOperationSuccess(accessory, receipt);
            }
        });
    }

    /**
     * Derives customer verification from the cardholder verification status tag. When the tag is
     * missing or cannot be parsed, pinVerified decides between PIN_AND_SIGNATURE and SIGNATURE.
     * Example: a tag naming OFFLINE_PIN_ENCIPHERED gives PIN whatever the flag holds, and a method
     * not listed below leaves UNKNOWN.
     */
    public PaymentDetailsCustomerVerification extractCustomerVerificationFromIccData(ArrayList iccData) {
        PaymentDetailsCustomerVerification cvm = PaymentDetailsCustomerVerification.UNKNOWN;

        PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(CardholderVerificationStatusTlv.TAG, iccData);
        if (tlv == null) {
            if (pinVerified) {
                cvm = PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE;
            } else {
                cvm = PaymentDetailsCustomerVerification.SIGNATURE;
            }

        } else {
            CardholderVerificationStatusTlv status = CardholderVerificationStatusTlv.fromTlv(tlv);

            if (status == null) {
                if (pinVerified) {
                    cvm = PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE;
                } else {
                    cvm = PaymentDetailsCustomerVerification.SIGNATURE;
                }

            } else {
                CardholderVerificationMethod verificationMethod = status.getVerificationMethod();
                switch (verificationMethod) {
                    case NO_CVM:
                    case NO_CVM_2:
                        cvm = PaymentDetailsCustomerVerification.NONE;
                        break;
                    case OFFLINE_PIN_PLAINTEXT:
                    case OFFLINE_PIN_ENCIPHERED:
                    case ONLINE_PIN_ENCIPHERED:
                        cvm = PaymentDetailsCustomerVerification.PIN;
                        break;
                    case CUSTOMER_DEVICE_CVM:
                        cvm = PaymentDetailsCustomerVerification.CUSTOMER_DEVICE;
                        break;
                    case UNKNOWN:
                        cvm = PaymentDetailsCustomerVerification.SIGNATURE;
                }
            }
        }

        return cvm;
    }

    /**
     * Every required entry whose name contains "os-v", in any case, is compared with the current
     * OS version ignoring case; the first mismatch returns true. The stored details must hold a
     * non-null OS version, as set by fetchDeviceInformation.
     */
    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory accessoryConfiguration) {
        // an update is only required if a required os version differs from the current one

        if (accessoryConfiguration.getRequiredFirmware() != null) {
            Log.t(TAG, "required firmware: " + accessoryConfiguration.getRequiredFirmware());
            for (WhitelistAccessoryRequirement required : accessoryConfiguration.getRequiredFirmware()) {
                if (required.getName().toLowerCase().contains("os-v")) {
                    // it's the os
                    if (!mAccessoryDetails.getOsVersion().equalsIgnoreCase(required.getVersion())) {
                        Log.t(TAG, "current os version: " + mAccessoryDetails.getOsVersion() + " required os version: " + required.getVersion());
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only TIPPING has a component here; every other type returns null.
     */
    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType) {
        if (accessoryComponentType == AccessoryComponentType.TIPPING) {
            return tippingComponent;
        }
        return null;
    }

    /**
     * Adds the queued bytes to the frame reader and then drains every complete frame. Errors while
     * reading or decoding are logged, and the loop goes on with the remaining frames. Each decoded
     * message is parsed with parse errors ignored and dispatched to the handlers.
     */
    @Override
    public void handleQueuedData() {
        byte[] bytes = getCurrentQueuedData();

        try {
            frameReader.process(bytes);
        } catch (Exception e) {
            Log.e(TAG, "FrameReader can't process data", e);
        }

        while (frameReader.hasCompleteFrame()) {
            IsoBlockFrame frame = frameReader.getNextFrame();

            IsoBlockFrame message = null;
            try {
                message = isoFrameDecoder.process(frame);
            } catch (Exception e) {
                Log.e(TAG, "FrameReader can't process frame", e);
            }
            if (message == null) {
                continue; // nothing to dispatch for this frame
            }

            MiuraResponse miuraResponse = MiuraResponse.parseMagicIgnoreParseErrors(message);

            Log.t(TAG, "got miura response: " + miuraResponse);
            Log.t(TAG, "bytes: ", miuraResponse.serialize());

            dispatchResponse(miuraResponse);
        }
    }

    /**
     * Removes only the handlers whose requestAbort returns true; the rest stay registered. They
     * are collected in a separate list first because removing from an ArrayDeque while iterating
     * it would fail the iterator.
     */
    @Override
    public void modulesShouldAbort() {
        Log.t(TAG, "request for modules to abort, current count " + chainHandlers.size());
        synchronized (chainHandlers) {
            List<ChainHandler> toRemove = new LinkedList<>();
            for (Object chainer : chainHandlers) {
                if (((ChainHandler) chainer).requestAbort()) {
                    toRemove.add((ChainHandler) chainer);
                }
            }
            chainHandlers.removeAll(toRemove);
        }
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    /**
     * Removes the first occurrence of the handler; a handler not in the deque leaves it unchanged.
     */
    public void removeChainHandler(ChainHandler chainHandler) {
        Log.t(TAG, "request to remove handler " + chainHandler);
        synchronized (chainHandlers) {
            chainHandlers.remove(chainHandler);
        }
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    /**
     * Replaces the stored details; fetchDeviceInformation overwrites them again during the next
     * setup.
     */
    public void setAccessoryDetails(DefaultAccessoryDetails details) {
        mAccessoryDetails = details;
    }

    /**
     * Every required entry whose name contains "mpi-v", in any case, is compared with the current
     * software version ignoring case; the first mismatch returns true. A non-null software version
     * is required.
     */
    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory accessoryConfiguration) {
        // an update is only required if a required mpi version differs from the current one

        if (accessoryConfiguration.getRequiredSoftware() != null) {
            Log.t(TAG, "required software: " + accessoryConfiguration.getRequiredSoftware());
            for (WhitelistAccessoryRequirement required : accessoryConfiguration.getRequiredSoftware()) {
                if (required.getName().toLowerCase().contains("mpi-v")) {
                    // it's the software
                    if (!mAccessoryDetails.getSoftwareVersion().equalsIgnoreCase(required.getVersion())) {
                        Log.t(TAG, "current sw version: " + mAccessoryDetails.getSoftwareVersion() + " required sw version: " + required.getVersion());
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Strictly greater than version "1-26": "1-26" gives false, "1-27" and "1-100" give true. Needs a
     * non-null software version.
     */
    public boolean supportsUTF8() {
        // compareVersions is negative when the first argument is lower, so the result is true only
        // for versions above "1-26".
        boolean result = MiuraSystemModule.compareVersions("1-26", mAccessoryDetails.getSoftwareVersion()) < 0;
        Log.t(TAG, "UTF8 support=" + result + " MPI version=" + mAccessoryDetails.getSoftwareVersion());
        return result;
    }


    /**
     * Sets defaults that hold until setup runs. The type stays MIURA_SHUTTLE until the device
     * reports another, and the details hold only nulls, so version checks need
     * fetchDeviceInformation first. Features are an EnumSet to which updateNfcEligibility may add
     * NFC later. Every module and the tipping component get this accessory.
     */
    public MiuraPaymentAccessory(CommunicationModule provider) {
        super(provider);

        mAccessoryType = AccessoryType.MIURA_SHUTTLE;
        mAccessoryFamily = AccessoryFamily.MIURA_MPI;

        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);
        mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.DISPLAY,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN,
                PaymentAccessoryFeatures.REFUND
        );

        // The deque has to exist before clearChainHandlers, which locks on it.
        this.chainHandlers = new ArrayDeque();
        clearChainHandlers();

        mSystemModule = new MiuraSystemModule(this);
        mCardProcessingModule = new MiuraCardProcessingModule(this);
        mInteractionModule = new MiuraInteractionModule(this);
        mStatusModule = new MiuraStatusModule(this);
        mDisplayModule = new MiuraDisplayModule(this);
        mSecurityModule = new MiuraSecurityModule(this);
        tippingComponent = new MiuraTippingComponent(this);
    }

}
