/*
 * Turns each answer that a transaction action can receive into a TransactionActionResponse. The
 * two signature overloads and the signature-on-receipt case all build the same customer signature
 * response type, and differ only in the image bytes and flags they pass.
 */
package io.mpos.shared.transactions.actionresponse;

import android.graphics.Bitmap;

import io.mpos.collections.BitmapConverter;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;

public class DefaultTransactionActionResponseDataFactory implements TransactionActionResponseFactory {
    @Override
    public TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation applicationInformation) {
        return new TransactionActionApplicationSelectionResponse(applicationInformation);
    }

    @Override
    public TransactionActionResponse createResponseForIdentificationAction(boolean identityVerified) {
        return new TransactionActionCustomerIdentificationResponse(identityVerified);
    }

    @Override
    public TransactionActionResponse createResponseForSignatureAction(Bitmap signature, boolean aborted) {
        // The Bitmap is turned into bytes first, so this overload produces the same response as
        // the byte-array overload below.
        byte[] bytes = BitmapConverter.toBytes(signature);
        return new TransactionActionCustomerSignatureResponse(bytes, aborted, false);
    }

    @Override
    public TransactionActionResponse createResponseForSignatureAction(byte[] bytes, boolean aborted) {
        return new TransactionActionCustomerSignatureResponse(bytes, aborted,false);
    }

    @Override
    public TransactionActionResponse createResponseForSignatureOnReceiptAction() {
        // No image is passed and aborted is true; this is the only call here that passes true as
        // the third argument.
        return new TransactionActionCustomerSignatureResponse(null, true,true);
    }
}
