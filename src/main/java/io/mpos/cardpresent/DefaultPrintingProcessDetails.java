/*
 * Holds the mutable status of a receipt printing run (state, state details, error and an
 * information array) behind the read-only PrintingProcessDetails interface. Producers fill it
 * through the setters, and readers see it through the overridden getters, which delegate to the
 * process-named getters.
 */
package io.mpos.cardpresent;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.PrintingProcessDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultPrintingProcessDetails implements PrintingProcessDetails {

    /**
     * Fields are package-private, so code in this package can assign them directly and skip the
     * helper that setInformation applies.
     */
    PrintingProcessDetailsState state;
    MposError error;
    String[] information;
    PrintingProcessDetailsStateDetails stateDetails;

    /**
     * Only the state details are seeded here; state, error and information stay null until their
     * setters run.
     */
    public DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public PrintingProcessDetailsState getProcessState() {
        return state;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    public void setState(PrintingProcessDetailsState state) {
        this.state = state;
    }

    public void setStateDetails(PrintingProcessDetailsStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public void setInformation(String[] information) {
        // Stores the value returned by Helper.ensureStringArrayWithSize for a required size of 2.
        this.information = Helper.ensureStringArrayWithSize(information, 2);
    }

    public PrintingProcessDetailsStateDetails getProcessStateDetails() {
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
    public PrintingProcessDetailsState getState() {
        // Delegates to getProcessState, so both getters report the same field.
        return getProcessState();
    }

    @Override
    public PrintingProcessDetailsStateDetails getStateDetails() {
        return getProcessStateDetails();
    }

    @Override
    public String toString() {
        return "DefaultPrintingProcessDetails{" +
                "mDetails=" + stateDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }

}
