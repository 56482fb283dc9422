/*
 * Creates the merchant's answer to each TransactionAction: the chosen application for
 * APPLICATION_SELECTION and whether identity was verified for CUSTOMER_IDENTIFICATION. For
 * CUSTOMER_SIGNATURE it covers a signature as a Bitmap or as bytes, with an aborted flag, or
 * signing on the receipt.
 */
package io.mpos.transactions.actionresponse;

import android.graphics.Bitmap;
import io.mpos.paymentdetails.ApplicationInformation;

/**
 * Creates the answers to the actions a transaction can require.
 */
public interface TransactionActionResponseFactory {

    TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation applicationInformation);

    TransactionActionResponse createResponseForIdentificationAction(boolean identityVerified);

    TransactionActionResponse createResponseForSignatureAction(Bitmap signature, boolean aborted);

    TransactionActionResponse createResponseForSignatureAction(byte[] signature, boolean aborted);

    TransactionActionResponse createResponseForSignatureOnReceiptAction();
}
