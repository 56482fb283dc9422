/*
 * Response to an application-selection action, returned as a TransactionActionResponse; its single
 * final field holds the chosen ApplicationInformation, set once in the constructor.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * The application the merchant chose.
 */
public class TransactionActionApplicationSelectionResponse implements TransactionActionResponse {

    private final ApplicationInformation mApplicationInformation;

    public TransactionActionApplicationSelectionResponse(ApplicationInformation applicationInformation) {
        mApplicationInformation = applicationInformation;
    }

    public ApplicationInformation getApplicationInformation() {
        return mApplicationInformation;
    }
}
