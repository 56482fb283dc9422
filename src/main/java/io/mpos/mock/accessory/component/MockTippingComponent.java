/*
 * Simulates a tip prompt on the terminal. askForTip returns at once; a background task waits the
 * configured long delay and then reads the tipping behaviour from the default mock configuration
 * captured at construction. It reports to every registered listener either no tip, an accessory
 * error, or an entered amount. The suggested percentage and the checkout currency are accepted but
 * not used.
 */
package io.mpos.mock.accessory.component;

import tasks.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.errors.ErrorType;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockConfiguration.TippingAccessoryComponentBehaviour;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class MockTippingComponent implements TippingAccessoryComponent {

    /**
     * Listeners are notified in registration order; a listener added twice is called twice, and
     * removeListener drops one occurrence.
     */
    private List<AskForTipListener> listeners;
    
    private MockConfiguration configuration;
    
    public MockTippingComponent() {
        this.listeners = new LinkedList<>();
        this.configuration = DefaultMockConfiguration.getDefault();
    }
    
    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.TIPPING;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void addListener(AskForTipListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(AskForTipListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void askForTip(final BigDecimal suggestedTippingPercentage, final Currency checkoutCurrency, final BigDecimal lastEnteredTipAmount) {
        Task.execute(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException {
                // The long delay imitates the customer entering a tip; an interrupt ends the task
                // before any listener is called.
                Thread.sleep(configuration.getDelayLong());
                
                TippingAccessoryComponentBehaviour behaviour = configuration.getTippingAccessoryComponentBehaviour();
                
                // The behaviour is read after the wait, so it reflects the configuration at that
                // moment rather than when askForTip was called.
                switch (behaviour) {
                case NO_TIP:
                    for (AskForTipListener listener : listeners) {
                        // No tip is reported as a success with false and a null amount, not as a
                        // failure.
                        listener.success(false, null);
                    }
                    break;
                case ERROR:
                    for (AskForTipListener listener : listeners) {
                        listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Something went wrong."));
                    }
                    break;
                case ENTERED:
                    // Example: a lastEnteredTipAmount of 2.50 gives each listener success(true,
                    // 2.50); a null amount gives success(true, 1).
                    BigDecimal tipAmount;
                    if (lastEnteredTipAmount != null) {
                        tipAmount = lastEnteredTipAmount;
                    }
                    else {
                        tipAmount = BigDecimal.ONE;
                    }
                    for (AskForTipListener listener : listeners) {
                        listener.success(true, tipAmount);
                    }
                }
                
                return null;
            }
        });

    }

}
