/*
 * Runs the tip request as a chain of asynchronous callbacks. askForTip marks the component busy
 * and calls displayTipPrompt; when the text display succeeds, a key-press chain handler is
 * registered, and its OK key registers a numeric-input chain handler. Any path that ends while a
 * chain handler is registered removes that handler from the accessory first, then either goes
 * through showIdleScreen to notifySuccess or calls notifyFailure directly. The busy flag and the
 * listener list are the only state these steps share, and both notify methods clear busy before
 * calling any listener.
 */
package io.mpos.accessories.miura.tipping;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.NumericInputHandler;
import io.mpos.accessories.miura.handlers.KeyPressedChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.chain.listener.KeyEventCallback;
import io.mpos.accessories.miura.chain.listener.NumericOperationListener;
import io.mpos.accessories.miura.commands.AccessoryCommand;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Tipping for Miura:
 * <ol>
 * <li>Display the tip confirmation prompt showing the paid amount.</li>
 * <li>Wait for a key press: OK continues, Cancel ends with success and no tip.</li>
 * <li>Ask for the tip amount, passing the suggested tip; Cancel ends with success and no tip.</li>
 * </ol>
 * The idle screen is shown before the listeners are told about a result; errors end with failure.
 */
public class MiuraTippingComponent implements TippingAccessoryComponent {

    /**
     * Package-private; supplies the display module, the locale and the chain-handler registry that
     * every step of the flow uses.
     */
    MiuraPaymentAccessory accessory;
    /**
     * Raw synchronized list, so add and remove may come from any thread; the notify methods cast
     * it to AskForTipListener when they copy it.
     */
    private List listeners = Collections.synchronizedList(new LinkedList());
    /**
     * True from the start of askForTip until notifySuccess or notifyFailure runs.
     */
    private boolean busy = false;

    public MiuraTippingComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    /**
     * Clears busy before calling listeners, so a listener may start a new askForTip from inside
     * failure() without being rejected as busy.
     */
    final void notifyFailure(MposError error) {
        busy = false;
        // Loops over a copy of the list, so a listener that adds or removes listeners inside its
        // callback does not disturb this loop.
        for (final AskForTipListener askForTipListener : new ArrayList<AskForTipListener>((List<AskForTipListener>) listeners)) {
                askForTipListener.failure(error);
        }
    }

    private void showTipConfirmation(Currency currency, BigDecimal tip) {
        KeyPressedChainHandler keyHandler = new KeyPressedChainHandler(accessory, new ChainListener() {
            // Chain success is not acted on here; the flow moves on only through the key callback
            // below.
            @Override
            public void onSuccess(ChainHandler chainHandler) {
            }

            @Override
            public void onFailure(ChainHandler chainHandler, MposError error) {
                accessory.removeChainHandler(chainHandler);
                notifyFailure(error);
            }
        }, new KeyEventCallback() {

            @Override
            public void onKeyEvent(ChainHandler chainHandler, AccessoryKeyEvent result) {
                switch (result) {
                    case OK:
                        // The key handler leaves the accessory before requestAmount registers the
                        // numeric handler, so only one of the two is registered at a time.
                        accessory.removeChainHandler(chainHandler);
                        requestAmount(currency, tip);
                        break;
                    case CANCEL:
                        accessory.removeChainHandler(chainHandler);
                        // Cancel still shows the idle screen, and only its result reaches the
                        // listeners, as success(false, null) or as a failure.
                        showIdleScreen(false, null);
                        break;
                    // Any other key is ignored and the handler stays registered, so the prompt
                    // keeps waiting for OK or CANCEL.
                    default:
                        break;
                }
            }
        });
        accessory.addAndSetupChainHandler(keyHandler);
    }

    /**
     * The amount appears only in the prompt text; the suggested tip is passed on unchanged to the
     * numeric input step.
     */
    private void displayTipPrompt(BigDecimal amount, Currency currency, BigDecimal tip) {
        CurrencyWrapper wrapper = new CurrencyWrapper(currency);
        String amountString = wrapper.formatAmountWithSymbol(amount);
        // The localized confirmation prompt has the formatted amount filled in and is centered to
        // the display module's line width.
        String[] lines = LocalizationServer.getInstance().getCenteredLocalizationArray(accessory.getLocale(), accessory.getDisplayModule().getLineWidth(),
                LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION,
                amountString);
        displayLines(lines, currency, tip);
    }

    /**
     * Listeners hear the result only after the idle screen call reports back; if that call fails
     * they get failure, even when a tip was entered.
     */
    private void showIdleScreen(final boolean tipGiven, final BigDecimal tip) {
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void failure(Accessory accessory, MposError error) {
                notifyFailure(error);
            }

            @Override
            public void success(Accessory accessory) {
                notifySuccess(tipGiven, tip);
            }
        });
    }

    /**
     * The key handler is registered only once the text display reports success, so key presses are
     * not awaited before the prompt is shown.
     */
    private void displayLines(String[] lines, final Currency currency, final BigDecimal tip) {
        accessory.getDisplayModule().displayText(lines, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationSuccess(Accessory source, String[] operationResult) {
                showTipConfirmation(currency, tip);
            }

            @Override
            public void onOperationFailure(Accessory source, MposError error) {
                notifyFailure(error);
            }
        });
    }


    /**
     * Registers the numeric input handler that performs ASK_FOR_AMOUNT, using the accessory
     * locale, the currency exponent and the suggested tip.
     */
    private void requestAmount(Currency currency, BigDecimal tip) {
        CurrencyWrapper wrapper = new CurrencyWrapper(currency);
        // The currency exponent is narrowed to a byte for the handler; for an exponent of 2 the
        // byte is 2.
        byte exponent = (byte) wrapper.getExponent();
        NumericInputHandler numericHandler = new NumericInputHandler(accessory, AccessoryCommand.ASK_FOR_AMOUNT, accessory.getLocale(),
                exponent, tip, new NumericOperationListener() {
                    @Override
                    public void onOperationCancel(ChainHandler chainHandler) {
                        accessory.removeChainHandler(chainHandler);
                        showIdleScreen(false, null);
                    }

                    @Override
                    public void onOperationFailure(ChainHandler chainHandler, MposError error) {
                        accessory.removeChainHandler(chainHandler);
                        notifyFailure(error);
                    }

                    @Override
                    public void onOperationSuccess(ChainHandler chainHandler, String result) {

                        accessory.removeChainHandler(chainHandler);
                        // The result string is parsed by BigDecimal, so it must be a plain decimal
                        // such as "1.50"; anything else throws NumberFormatException here, after
                        // the handler has already been removed.
                        showIdleScreen(true, new BigDecimal(result));

                    }
                });
        accessory.addAndSetupChainHandler(numericHandler);

    }

    /**
     * Mirrors notifyFailure: busy is cleared first, then each listener on a copy of the list is
     * told whether a tip was given and its amount.
     */
    private void notifySuccess(boolean tipGiven, BigDecimal tip) {
        busy = false;
        for (final AskForTipListener askForTipListener : new ArrayList<AskForTipListener>((List<AskForTipListener>) listeners)) {
                askForTipListener.success(tipGiven, tip);
        }
    }

    /**
     * Adding the same listener twice makes it receive every result twice.
     */
    @Override
    public void addListener(AskForTipListener listener) {
        listeners.add(listener);
    }

    @Override
    public void askForTip(BigDecimal amount, Currency currency, BigDecimal tip) {

        // A second call while busy sends ACCESSORY_BUSY to every registered listener, including
        // those waiting on the running flow.
        if (busy) {
            notifyFailure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Asking for tip already in progress!"));
            // The running flow is still in progress, so it stays busy.
            busy = true;
            return;
        }
        // Busy is set before the display starts, so a call made during any later asynchronous step
        // is rejected.
        busy = true;
        displayTipPrompt(amount, currency, tip);
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.TIPPING;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * Removes only the first occurrence of a listener that was added more than once.
     */
    @Override
    public void removeListener(AskForTipListener listener) {
        listeners.remove(listener);
    }
}
