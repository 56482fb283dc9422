/*
 * Simulates a receipt printer that always reports itself ready, in NORMAL state and not busy.
 * printReceipt returns at once; on a background task, after the configured short delay, it tells
 * every registered listener whether the print succeeded or which printer error occurred. The
 * outcome comes from the printer behaviour in the default mock configuration captured at
 * construction.
 */
package io.mpos.mock.accessory.component;

import tasks.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.errors.ErrorType;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.receipts.Receipt;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class MockPrinterComponent implements PrinterAccessoryComponent {

    /**
     * Listeners are notified in registration order; a listener added twice is called twice, and
     * removeListener drops one occurrence.
     */
    private List<ReceiptPrintingListener> listeners;

    private MockConfiguration configuration;


    public MockPrinterComponent() {
        this.listeners = new LinkedList<>();
        this.configuration = DefaultMockConfiguration.getDefault();
    }

    @Override
    public void addListener(ReceiptPrintingListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public boolean canPrint() {
        return true;
    }

    @Override
    public PrinterAccessoryComponentState getState() {
        return PrinterAccessoryComponentState.NORMAL;
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.PRINTER;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void printReceipt(final Receipt receipt) {
        Task.execute(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException {
                // The short delay imitates print time; an interrupt ends the task with an
                // InterruptedException before any listener is notified.
                Thread.sleep(configuration.getDelayShort());

                // The behaviour is read after the delay, not when printReceipt was called.
                // Example: EMPTY_PAPER gives each listener a failure carrying the same receipt and
                // ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT.
                switch (configuration.getPrinterAccessoryComponentBehaviour()) {
                    case NORMAL:
                        for (ReceiptPrintingListener listener : listeners) {
                            listener.success(receipt);
                        }
                        break;
                    case EMPTY_PAPER:
                        for (ReceiptPrintingListener listener : listeners) {
                            listener.failure(receipt, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT));
                        }
                        break;
                    case COVER_OPEN:
                        for (ReceiptPrintingListener listener : listeners) {
                            listener.failure(receipt, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_COVER_OPEN));
                        }
                        break;
                }
                return null;
            }
        });


    }

    @Override
    public void removeListener(ReceiptPrintingListener listener) {
        this.listeners.remove(listener);
    }


}
