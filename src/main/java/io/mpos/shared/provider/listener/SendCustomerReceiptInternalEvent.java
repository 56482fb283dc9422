/*
 * Reports whether sending a customer receipt for one transaction identifier succeeded. It calls
 * the success callback when no error is stored and the failure callback otherwise.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.SendCustomerReceiptListener;

public class SendCustomerReceiptInternalEvent extends InternalEvent<SendCustomerReceiptListener> {

    String mTransactionIdentifier;
    MposError mError;

    /**
     * A null error means success; the identifier is passed through unchanged in both cases.
     */
    public SendCustomerReceiptInternalEvent(String transactionIdentifier, MposError error) {
        this.mTransactionIdentifier = transactionIdentifier;
        this.mError = error;
    }

    @Override
    public void dispatch(SendCustomerReceiptListener listener) {
        if (mError == null)  {
            listener.onCustomerReceiptSendSuccess(mTransactionIdentifier);
        } else {
            listener.onCustomerReceiptSendFailure(mTransactionIdentifier, mError);
        }
    }
}
