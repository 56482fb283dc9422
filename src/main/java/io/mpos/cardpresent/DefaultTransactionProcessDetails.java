/*
 * Carries the status of a card-present transaction run (state, state details, error and an
 * information array) as a TransactionProcessDetails. Code running the transaction writes it
 * through the setters, and listeners read it through the interface getters, which delegate to the
 * process-named getters.
 */
package io.mpos.cardpresent;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultTransactionProcessDetails implements TransactionProcessDetails {

    /**
     * Fields are package-private, so same-package code can set them directly and bypass the helper
     * used by setInformation.
     */
    TransactionProcessDetailsState state;
    MposError error;
    String[] information;
    TransactionProcessDetailsStateDetails stateDetails;

    /**
     * Only the state details are set at construction; state, error and information start as null.
     */
    public DefaultTransactionProcessDetails(TransactionProcessDetailsStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public TransactionProcessDetailsState getProcessState() {
        return state;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    public void setState(TransactionProcessDetailsState state) {
        this.state = state;
    }

    public void setStateDetails(TransactionProcessDetailsStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public void setInformation(String[] information) {
        // Stores what Helper.ensureStringArrayWithSize returns for a required size of 2.
        this.information = Helper.ensureStringArrayWithSize(information, 2);
    }

    public TransactionProcessDetailsStateDetails getProcessStateDetails() {
        return stateDetails;
    }

    @Override
    public MposError getError() {
        return error;
    }

    @Override
    public String[] getInformation() {
        return information;
    }

    @Override
    public TransactionProcessDetailsState getState() {
        // Delegates to getProcessState, so both getters read the same field.
        return getProcessState();
    }

    @Override
    public TransactionProcessDetailsStateDetails getStateDetails() {
        return getProcessStateDetails();
    }

    @Override
    public String toString() {
        // The state field is not included here.
        return "DefaultTransactionProcessDetails{" +
                "mDetails=" + stateDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }

}
