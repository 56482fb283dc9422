/*
 * Shows text on a Miura reader by registering a DisplayTextHandler on the accessory for each
 * request, and can also schedule a delayed idle-screen task. At most one such task is pending at a
 * time, because scheduling a new one cancels any earlier one first.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.DisplayTextHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

import java.util.Timer;
import java.util.TimerTask;

public class MiuraDisplayModule extends GenericNotificationDisplayModule {
    /**
     * The currently pending delayed task, or null when none is pending or it was cancelled.
     */
    private TimerTask timeoutTask;
    /**
     * One Timer per module, created with it and reused for every delayed task.
     */
    private Timer timer = new Timer();

    public MiuraDisplayModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
        setLineWidth(21);
    }

    final MiuraPaymentAccessory miuraAccessory() {
        return (MiuraPaymentAccessory) this.mAccessory;
    }

    @Override
    public void displayText(String[] text, final GenericOperationSuccessFailureListener<Accessory, String[]> genericOperationSuccessFailureListener) {
        final DisplayTextHandler displayTextHandler = new DisplayTextHandler(miuraAccessory(), text, new MiuraDisplayModule$1(this, genericOperationSuccessFailureListener, text));
        miuraAccessory().addAndSetupChainHandler(displayTextHandler);
    }

    @Override
    public void displayIdleScreen(DisplayIdleScreenListener displayIdleScreenListener) {
        // The base class runs first; then the accessory's own idle text is sent to the reader.
        super.displayIdleScreen(displayIdleScreenListener);
        DisplayTextHandler displayTextHandler = new DisplayTextHandler(miuraAccessory(), this.mAccessory.getIdleScreenText(), new MiuraDisplayModule$2(this, displayIdleScreenListener));
        miuraAccessory().addAndSetupChainHandler(displayTextHandler);
    }

    @Override
    public void displayPinUpdate(PinInformation pinInformation, String[] text, DisplayPinUpdateListener displayPinUpdateListener) {
    }

    @Override
    public void displayIdleScreenAfterTimeout() {
        cancelDisplayIdleScreenAfterTimeout();
        // A new task is made every time because a TimerTask can be scheduled only once; reusing a
        // cancelled one would throw IllegalStateException.
        this.timeoutTask = new IdleScreenTask(this);
        // Runs once, 5000 ms (five seconds) after the call, unless cancelled before then.
        this.timer.schedule(this.timeoutTask, 5000L);
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }
    }
}
