package io.mpos.accessories.payment.listener;

import io.mpos.errors.MposError;

/**
 * Outcome of showing something on a payment accessory.
 */
public interface PaymentAccessoryDisplayActionListener {

    void success();

    void failure(MposError error);
}
