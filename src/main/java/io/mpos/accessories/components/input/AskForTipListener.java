package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;

import java.math.BigDecimal;

/**
 * Used to receive tip results.
 */
public interface AskForTipListener {

    /**
     * Called if a tip has been successfully entered.
     *
     * @param cancel indicates that the customer has cancelled the process
     * @param tip the entered tip, if "cancel" is false.
     */
    void success(boolean cancel, BigDecimal tip);

    /**
     * Called if a problem occurred.
     *
     * @param error the error
     */
    void failure(MposError error);
}
