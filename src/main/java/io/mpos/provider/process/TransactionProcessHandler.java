/*
 * Tracks the state of one transaction process and its transaction, and reports changes to a
 * listener through an event dispatcher. updateDetails posts only details that have a displayable
 * prompt, and updateDetailsWithInfo and updateStateWithInfo always post. updateState changes the
 * state silently, and updateInformation reposts the current step with extra text. fail records an
 * error, isErrorFree reports whether one was set, and complete delivers the final callback. The
 * listener and the transaction can be replaced through the setters and are read when each
 * dispatched runnable runs.
 */
package io.mpos.provider.process;

import io.mpos.cardpresent.DefaultTransactionProcessDetails;
import io.mpos.collections.DisplayTextFormatter;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;

import java.util.Arrays;

public class TransactionProcessHandler {

    private EventDispatcher dispatcher;
    private String tag;
    private TransactionProcess process;

    private TransactionProcessListener listener;
    private DefaultTransactionProcessDetails details;
    /**
     * Null until setTransaction is called; callbacks pass whatever value is set at the time they
     * run, so they may pass null.
     */
    private Transaction transaction;

    public TransactionProcessHandler(String tag, TransactionProcess process, EventDispatcher dispatcher, TransactionProcessListener listener) {
        this.tag = tag;
        this.process = process;
        this.listener = listener;
        this.dispatcher = dispatcher;
        this.details = new DefaultTransactionProcessDetails(TransactionProcessDetailsStateDetails.INITIALIZED);
    }

    private void notifyStatusChanged() {
        Log.d(tag, "posting new state:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " error=" + getDetails().getError() + " information=" + Arrays.toString(getDetails().getInformation()));
        final DefaultTransactionProcessDetails snapshot = new DefaultTransactionProcessDetails(details.getStateDetails());
        snapshot.setState(details.getState());
        snapshot.setError(details.getError());
        snapshot.setInformation(details.getInformation());
        dispatcher.fire(new Runnable() {
            @Override
            public void run() {
                // listener and transaction are read from the fields when the dispatcher runs this,
                // not when the update was posted, so a later setListener or setTransaction also
                // affects updates already queued.
                listener.onStatusChanged(process, transaction, snapshot);
            }
        });
    }

    public TransactionProcessDetails getDetails() {
        return details;
    }

    public synchronized void fail(MposError error) {
        ((DefaultMposError) error).setInfo(error.getInfo().trim());

        this.details.setError(error);
        this.details.setStateDetails(TransactionProcessDetailsStateDetails.FAILED);
        this.details.setState(TransactionProcessDetailsState.FAILED);
        LocalizationPrompt prompt = ProcessDetailsMapper.getTransactionPrompt(TransactionProcessDetailsStateDetails.FAILED);
        String[] errorDetails = LocalizationServer.getInstance().getCenteredLocalizationError(AbstractProvider.DefaultLocale, 40, error.getErrorType().getKey());
        this.details.setInformation(DisplayTextFormatter.format(DisplayTextFormatter.combine(prompt.getKey(), errorDetails)));
        notifyStatusChanged();
    }

    // updates the state without notifying the listener
    public void updateState(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails) {
        // Leaves the previous step's information text in place; a later updateInformation builds
        // its prompt from the details set here.
        this.details.setState(state);
        this.details.setStateDetails(stateDetails);
    }

    public void updateStateIfPrompted(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails) {
        // only posts an update when the details map to a displayable prompt
        LocalizationPrompt promptDetails = ProcessDetailsMapper.getTransactionPrompt(stateDetails);
        if (promptDetails != null && promptDetails != LocalizationPrompt.NONE) {
            updateStateWithInfo(state, stateDetails, DisplayTextFormatter.format(DisplayTextFormatter.toLines(promptDetails.getKey())));
        }
    }

    public synchronized void updateStateWithInfo(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String[] info) {
        this.details.setState(state);
        this.details.setStateDetails(stateDetails);
        this.details.setInformation(info);
        notifyStatusChanged();
    }

    public void updateDetails(TransactionProcessDetailsStateDetails details) {
        // Example: CONNECTING_TO_ACCESSORY_UPDATING posts state CONNECTING_TO_ACCESSORY with the
        // updating prompt, while PROCESSING_WAITING_FOR_PIN maps to NONE and changes nothing, not
        // even the state.
        updateStateIfPrompted(
                ProcessDetailsMapper.getTransactionState(details),
                details
        );
    }

    public void updateDetailsWithInfo(TransactionProcessDetailsStateDetails details, String[] info) {
        updateStateWithInfo(
                ProcessDetailsMapper.getTransactionState(details),
                details,
                info
        );
    }

    public void setListener(TransactionProcessListener listener) {
        this.listener = listener;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public synchronized void updateInformation(String information) {
        // A null information leaves explicitInfo null, and it is passed to combine as is.
        String[] explicitInfo = null;
        if (information != null) {
            explicitInfo = DisplayTextFormatter.toLines(information);
        }
        // The prompt comes from the current state details, so this reuses the step set by an
        // earlier update. When that step has no prompt, info stays a two-element array of nulls
        // and any information passed in is dropped.
        LocalizationPrompt prompt = ProcessDetailsMapper.getTransactionPrompt(details.getProcessStateDetails());
        String[] info = new String[2];
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            info = DisplayTextFormatter.combine(prompt.getKey(), explicitInfo);
        }
        this.details.setInformation(DisplayTextFormatter.format(info));
        notifyStatusChanged();
    }

    public boolean isErrorFree() {
        // True only while no fail call has set an error; status updates without an error do not
        // change it.
        return this.details.getError() == null;
    }

    public synchronized void complete() {
        Log.d(tag, "completing:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation()));

        dispatcher.fire(new Runnable() {
            @Override
            public void run() {
                // Passes the live details rather than a snapshot, so the listener also sees
                // changes made before the runnable runs.
                listener.onCompleted(process, transaction, details);
            }
        });
    }
}
