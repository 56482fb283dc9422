/*
 * Holds the result of fetching a receipt of a given type for an identifier and forwards it to a
 * listener as success or failure. The constructor chosen decides which: one stores an error with a
 * null receipt, the other a receipt with a null error.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.FetchReceiptForTransactionListener;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

public class FetchReceiptForTransactionInternalEvent extends InternalEvent<FetchReceiptForTransactionListener> {
    MposError mError;
    Receipt mReceipt;
    String mIdentifier;
    ReceiptType mReceiptType;

    public FetchReceiptForTransactionInternalEvent(ReceiptType receiptType, String identifier, MposError error){
        mReceiptType = receiptType;
        mIdentifier = identifier;
        mReceipt = null;
        mError = error;
    }

    public FetchReceiptForTransactionInternalEvent(ReceiptType receiptType, String identifier, Receipt receipt){
        mReceiptType = receiptType;
        mIdentifier = identifier;
        mReceipt = receipt;
        mError = null;
    }

    @Override
    public void dispatch(FetchReceiptForTransactionListener listener) {
        // Only a null error picks success, so the error constructor given a null error dispatches
        // success with a null receipt.
        if(mError == null){
            listener.onFetchReceiptForTransactionSuccess(mReceiptType, mIdentifier, mReceipt);
        } else {
            listener.onFetchReceiptForTransactionFailure(mReceiptType, mIdentifier, mError);
        }

    }
}
