/*
 * Connects the shared status-module API to a Miura accessory by building one chain handler per
 * kind of update (device state, battery, card, key presses, PIN) and registering it with the
 * accessory. Each attach method wraps the caller's listener in anonymous callbacks. The handler
 * reports a first success or status, then later changes, or a failure, and the module forwards
 * each of these to the listener through small null-checked helpers. On every failure path the
 * callback removes its own handler from the accessory before telling the listener. The only shared
 * state is the inherited mAccessory, which every method reaches through a cast to
 * MiuraPaymentAccessory.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.handlers.BatteryStatusChainHandler;
import io.mpos.accessories.miura.handlers.CardStatusChainHandler;
import io.mpos.accessories.miura.handlers.DeviceStatusChainHandler;
import io.mpos.accessories.miura.handlers.KeyPressedChainHandler;
import io.mpos.accessories.miura.handlers.PinStatusChainHandler;
import io.mpos.accessories.miura.chain.listener.AccessoryStateCallback;
import io.mpos.accessories.miura.chain.listener.BatteryStatusCallback;
import io.mpos.accessories.miura.chain.listener.CardStatusCallback;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.chain.listener.KeyEventCallback;
import io.mpos.accessories.miura.chain.listener.PinEventCallback;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraStatusModule extends AbstractStatusModule {

    /**
     * The accessory must be a MiuraPaymentAccessory at runtime, because every attach method goes
     * through getMiuraAccessory, which casts mAccessory to that type.
     */
    public MiuraStatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Throws ClassCastException if the module was built with any other PaymentAccessory type, so a
     * wrong accessory surfaces on the first attach call rather than here in the constructor.
     */
    final MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    /**
     * Notifies the listener of the current battery status.
     */
    private void notifyBatterySuccess(final AccessoryBatteryStatusUpdateListener listener, final AccessoryBatteryState state, final int percent) {
        // A null listener is allowed and simply drops the event. Every notify and dispatch helper
        // below follows the same pattern, so callers can attach without supplying a listener.
        if (listener != null) {
            listener.success(mAccessory, state, percent);
        }
    }

    /**
     * Notifies the listener that the battery status couldn't be attached to.
     */
    private void notifyBatteryFailure(final AccessoryBatteryStatusUpdateListener listener, final MposError e) {
        if (listener != null) {
            listener.failure(mAccessory, e);
        }
    }

    /**
     * Notifies the listener of the current card status.
     */
    private void notifyCardSuccess(final AccessoryCardStatusUpdateListener listener, final AccessoryCardEvent event) {
        if (listener != null) {
            listener.success(mAccessory, event);
        }
    }

    /**
     * Notifies the listener that the card status couldn't be attached to.
     */
    private void notifyCardFailure(final AccessoryCardStatusUpdateListener listener, final MposError e) {
        if (listener != null) {
            listener.failure(mAccessory, e);
        }
    }


    /**
     * Notifies the listener that key updates have been attached to.
     */
    private void notifyKeySuccess(final AccessoryKeyUpdateListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    /**
     * Notifies Key update.
     */
    private void notifyKeyUpdate(final AccessoryKeyUpdateListener listener, final AccessoryKeyEvent event) {
        if (listener != null) {
            listener.update(mAccessory, event);
        }
    }

    /**
     * Notifies the listener that key updates couldn't be attached to.
     */
    private void notifyKeyFailure(final AccessoryKeyUpdateListener listener, final MposError e) {
        if (listener != null) {
            listener.failure(mAccessory, e);
        }
    }

    /**
     * Notifies the listener that PIN updates have been attached to.
     */
    private void notifyPinSuccess(final AccessoryPinUpdateListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    /**
     * Notifies the listener that PIN updates couldn't be attached to.
     */
    private void notifyPinFailure(final AccessoryPinUpdateListener listener, final MposError e) {
        if (listener != null) {
            listener.failure(mAccessory, e);
        }
    }

    /**
     * Notifies PIN update.
     */
    private void notifyPinUpdate(final AccessoryPinUpdateListener listener, final AccessoryPinEvent pinEvent, final int keysPressed) {
        if (listener != null) {
            listener.update(mAccessory, pinEvent, keysPressed);
        }
    }

    /**
     * Notifies status success.
     */
    private void notifyStatusSuccess(final AccessoryStatusUpdateListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    /**
     * Notifies status update.
     */
    private void notifyStatusUpdate(final AccessoryStatusUpdateListener listener, final AccessoryState state) {
        if (listener != null) {
            listener.update(mAccessory, state);
        }
    }

    /**
     * Notifies status failure.
     */
    private void notifyStatusFailure(final AccessoryStatusUpdateListener listener, final MposError e) {
        if (listener != null) {
            listener.failure(mAccessory, e);
        }
    }

    /**
     * Later battery changes reach the listener as update, while the first reading goes out as
     * success through notifyBatterySuccess. A listener can therefore tell the initial value from a
     * change. Unlike the notify helpers, this one is package-private.
     */
    final void dispatchBatteryUpdate(final AccessoryBatteryStatusUpdateListener listener, final AccessoryBatteryState state, final int percent) {
        if (listener != null) {
            listener.update(mAccessory, state, percent);
        }
    }

    /**
     * Like dispatchBatteryUpdate, this separates later card changes (update) from the first card
     * status (success via notifyCardSuccess).
     */
    final void dispatchCardUpdate(final AccessoryCardStatusUpdateListener listener, final AccessoryCardEvent event) {
        if (listener != null) {
            listener.update(mAccessory, event);
        }
    }

    @Override
    public void attachToAccessoryStatusUpdates(final AccessoryStatusUpdateListener accessoryStatusUpdateListener) {
        // The handler receives two separate callbacks: a ChainListener for the attach outcome and
        // an AccessoryStateCallback for each reported state.
        ChainHandler lDeviceStatusChainHandler = new DeviceStatusChainHandler(getMiuraAccessory(),
                new ChainListener() {

                    @Override
                    public void onSuccess(ChainHandler handler) {
                        notifyStatusSuccess(accessoryStatusUpdateListener);
                    }

                    @Override
                    public void onFailure(ChainHandler handler, MposError mposError) {
                        // The failed handler is unregistered before the listener hears of the
                        // failure, so the accessory never keeps a handler whose attach has failed.
                        getMiuraAccessory().removeChainHandler(handler);
                        notifyStatusFailure(accessoryStatusUpdateListener, mposError);
                    }
                },
                new AccessoryStateCallback() {
                    @Override
                    public void onAccessoryState(ChainHandler handler, AccessoryState state) {
                        notifyStatusUpdate(accessoryStatusUpdateListener, state);
                    }
                });

        // Building the handler alone has no effect; it only starts working once it is added and
        // set up here. Nothing checks for an existing handler, so attaching twice registers two
        // handlers and delivers each update twice.
        getMiuraAccessory().addAndSetupChainHandler(lDeviceStatusChainHandler);

    }

    @Override
    public void attachToBatteryStatusUpdates(final AccessoryBatteryStatusUpdateListener batteryStatusUpdateListener) {
        // The battery handler reports all three outcomes through one BatteryStatusCallback instead
        // of a ChainListener. The callback hands over (percent, state), and the listener expects
        // (state, percent), so the order is swapped in both forwarding calls below.
        ChainHandler lBatteryStatusChainHandler = new BatteryStatusChainHandler(getMiuraAccessory(), new BatteryStatusCallback() {
            @Override
            public void onBatteryStatus(ChainHandler handler, int percent, AccessoryBatteryState state) {
                // The first battery reading counts as the attach success. For example, a report of
                // 80 percent reaches the listener as success(accessory, state, 80).
                notifyBatterySuccess(batteryStatusUpdateListener, state, percent);
            }

            @Override
            public void onBatteryError(ChainHandler handler, DefaultMposError mposError) {
                // The error arrives as a DefaultMposError and is passed on as a plain MposError.
                // As on the other failure paths, the handler is removed first.
                getMiuraAccessory().removeChainHandler(handler);
                notifyBatteryFailure(batteryStatusUpdateListener, mposError);
            }

            @Override
            public void onBatteryStatusChanged(ChainHandler handler, int percent, AccessoryBatteryState state) {
                dispatchBatteryUpdate(batteryStatusUpdateListener, state, percent);
            }
        });

        getMiuraAccessory().addAndSetupChainHandler(lBatteryStatusChainHandler);
    }

    @Override
    public void attachToCardStatusUpdates(final AccessoryCardStatusUpdateListener cardStatusUpdateListener) {
        // The card flow mirrors the battery flow: the first event is reported as success, later
        // events as update, and an error unregisters the handler.
        ChainHandler lCardStatusChainHandler = new CardStatusChainHandler(getMiuraAccessory(), new CardStatusCallback() {
            @Override
            public void onCardStatus(ChainHandler handler, AccessoryCardEvent event) {
                notifyCardSuccess(cardStatusUpdateListener, event);
            }

            @Override
            public void onCardError(ChainHandler handler, MposError mposError) {
                // The handler is removed before notifyCardFailure, so a listener that reacts to
                // the failure sees the accessory without this handler.
                getMiuraAccessory().removeChainHandler(handler);
                notifyCardFailure(cardStatusUpdateListener, mposError);
            }

            @Override
            public void onCardStatusChanged(ChainHandler handler, AccessoryCardEvent event) {

                dispatchCardUpdate(cardStatusUpdateListener, event);

            }
        });

        getMiuraAccessory().addAndSetupChainHandler(lCardStatusChainHandler);
    }

    @Override
    public void attachToKeyPressedUpdates(final AccessoryKeyUpdateListener accessoryKeyUpdateListener) {
        // Success here only confirms that key updates are attached; the key events themselves
        // arrive later through KeyEventCallback as update calls.
        ChainHandler lKeyPressedChainHandler = new KeyPressedChainHandler(getMiuraAccessory(),
                new ChainListener() {
                    @Override
                    public void onSuccess(ChainHandler handler) {
                        notifyKeySuccess(accessoryKeyUpdateListener);

                    }

                    @Override
                    public void onFailure(ChainHandler handler, MposError mposError) {
                        // On failure the handler is unregistered before notifyKeyFailure runs, so
                        // no further key events come from it.
                        getMiuraAccessory().removeChainHandler(handler);
                        notifyKeyFailure(accessoryKeyUpdateListener, mposError);
                    }
                },
                new KeyEventCallback() {
                    @Override
                    public void onKeyEvent(ChainHandler handler, AccessoryKeyEvent event) {
                        notifyKeyUpdate(accessoryKeyUpdateListener, event);
                    }
                });


        getMiuraAccessory().addAndSetupChainHandler(lKeyPressedChainHandler);
    }

    @Override
    public void attachToPinUpdates(final AccessoryPinUpdateListener accessoryPinUpdateListener) {

        // The PIN flow uses the same split as the key flow: a ChainListener for the attach outcome
        // and a PinEventCallback for each PIN event.
        ChainHandler lPinChainHandler = new PinStatusChainHandler(getMiuraAccessory(),
                new ChainListener() {

                    @Override
                    public void onSuccess(ChainHandler handler) {
                        notifyPinSuccess(accessoryPinUpdateListener);
                    }

                    @Override
                    public void onFailure(ChainHandler handler, MposError mposError) {
                        // The handler is dropped from the accessory before the PIN listener hears
                        // of the failure, keeping failed handlers out of the accessory's set.
                        getMiuraAccessory().removeChainHandler(handler);
                        notifyPinFailure(accessoryPinUpdateListener, mposError);
                    }
                }, new PinEventCallback() {
            @Override
            public void onPinEvent(ChainHandler handler, AccessoryPinEvent pinEvent, int keypadsPressed) {
                // The count of keys pressed comes in as keypadsPressed and is passed through
                // unchanged as the listener's keysPressed argument. Nothing here changes or checks
                // its range.
                notifyPinUpdate(accessoryPinUpdateListener, pinEvent, keypadsPressed);
            }
        });

        // Registration happens last, after both callbacks exist, so any event the handler reports
        // during setup already has somewhere to go.
        getMiuraAccessory().addAndSetupChainHandler(lPinChainHandler);
    }
}
