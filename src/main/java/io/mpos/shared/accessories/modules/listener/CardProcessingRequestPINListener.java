/*
 * Four possible outcomes of online PIN entry, each of which carries the transaction.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Outcome of an online PIN entry.
 */
public interface CardProcessingRequestPINListener {

    /**
     * Delivers the PIN block as bytes together with the key serial number.
     */
    void success(Accessory accessory, DefaultTransaction transaction, byte[] pinBlock, String keySerialNumber);

    /**
     * Neither bypass nor cancel carries any PIN data.
     */
    void bypass(Accessory accessory, DefaultTransaction transaction);

    void cancel(Accessory accessory, DefaultTransaction transaction);

    void failure(Accessory accessory, DefaultTransaction transaction, MposError error);
}
