package io.mpos.transactionprovider;

import android.graphics.Bitmap;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.Transaction;

/**
 * This class represents a transaction process.
 */
public interface TransactionProcess {
    /**
     * This listener receives the verification, signature and application selection requests that
     * the continueWith methods below answer.
     */
    void setTransactionProcessListener(TransactionProcessListener listener);
    /**
     * Takes no argument, so it clears whichever listener was set.
     */
    void removeTransactionProcessListener();

    Accessory getAccessory();
    Transaction getTransaction();
    TransactionProcessDetails getDetails();
    /**
     * The result reports whether the abort request was accepted. Do not assume the process has
     * stopped before onCompleted.
     */
    boolean requestAbort();

	 /**
     * Answers the customer verification request of the transaction process. This function must be invoked on <code>onCustomerVerificationRequired</code>.
     *
     * @param verified  Whether the customer was successfully verified.
     */
    void continueWithCustomerIdentityVerified(boolean verified);

    /**
     * Answers the customer signature request of the transaction process. This function must be invoked on <code>onCustomerSignatureRequired</code>.
     *
     * @param signature Image of the signature. Null, if the signature was skipped.
     * Alternatively you can return the interaction to the applications using {@link #continueWithCustomerSignatureOnReceipt()}.
     * @param aborted true, if aborted by the user
     */
    void continueWithCustomerSignature(Bitmap signature, boolean aborted);

    /**
     * Answers the customer signature request of the transaction process. This function must be invoked on <code>onCustomerSignatureRequired</code>.
     *
     * @param signature Image data of the signature. Null, if the signature was skipped.
     *                  In case of an aborted signature you can alternatively return
     *                  the interaction to the applications using {@link #continueWithCustomerSignatureOnReceipt()}.
     * @param aborted true, if aborted by the user
     */
    void continueWithCustomerSignature(byte[] signature, boolean aborted);

    /**
     * You can use this method to indicate to the application, that it has to ask
     * for the signature on the printed receipt.
     */
    void continueWithCustomerSignatureOnReceipt();

    /**
     * Answers the application selection request of the transaction process. This function must be invoked on
     * <code>onApplicationSelectionRequired</code>.
     *
     * @param applicationInformation Information about the selected application, one of the
     * applications passed to <code>onApplicationSelectionRequired</code>.
     */
    void continueWithSelectedApplication(ApplicationInformation applicationInformation);


}
