/*
 * Tracks the state of one printing process and reports each change to a listener through an event
 * dispatcher. updateDetails works out the coarse state from the detailed one and passes both to
 * updateState. updateState continues to updateStateWithInfo only when ProcessDetailsMapper gives a
 * displayable prompt, and fail records an error with localized failure text. Each of these ends in
 * notifyStatusChanged, which logs and posts a copy of the details, while complete posts the final
 * callback with the live details object. fail, updateStateWithInfo and complete lock on the
 * handler instance, so their writes are applied one at a time.
 */
package io.mpos.provider.process;

import io.mpos.cardpresent.DefaultPrintingProcessDetails;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.collections.DisplayTextFormatter;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.PrintingProcessListener;

import java.util.Arrays;

public class PrintingProcessHandler {

    private EventDispatcher dispatcher;
    private String tag;
    private PrintingProcess process;
    private PrintingProcessListener listener;
    /**
     * The one mutable details object that every method reads or overwrites in place; it starts at
     * INITIALIZED.
     */
    private DefaultPrintingProcessDetails details;

    public PrintingProcessHandler(String tag, PrintingProcess process, EventDispatcher dispatcher, PrintingProcessListener listener) {
        this.tag = tag;
        this.process = process;
        this.listener = listener;
        this.dispatcher = dispatcher;
        this.details = new DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails.INITIALIZED);
    }

    private void notifyStatusChanged() {
        Log.d(tag, "posting new state:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " error=" + getDetails().getError() + " information=" + Arrays.toString(getDetails().getInformation()));
        // The copy is built on the calling thread, inside the caller's lock, before the runnable
        // is queued, so it holds the values of this update and not whatever the fields hold when
        // the dispatcher runs it.
        final DefaultPrintingProcessDetails snapshot = new DefaultPrintingProcessDetails(details.getStateDetails());
        snapshot.setState(details.getState());
        snapshot.setError(details.getError());
        snapshot.setInformation(details.getInformation());
        dispatcher.fire(new Runnable() {
            @Override
            public void run() {
                // The listener gets a copy of the details taken when this update was posted, so
                // later updates do not change what it sees.
                listener.onStatusChanged(process, snapshot);
            }
        });
    }

    public PrintingProcessDetails getDetails() {
        return details;
    }

    public synchronized void fail(MposError error) {
        ((DefaultMposError) error).setInfo(error.getInfo().trim());
        this.details.setError(error);
        this.details.setStateDetails(PrintingProcessDetailsStateDetails.FAILED);
        this.details.setState(PrintingProcessDetailsState.FAILED);
        LocalizationPrompt prompt = ProcessDetailsMapper.getPrintingPrompt(PrintingProcessDetailsStateDetails.FAILED);
        // The shown text combines the FAILED prompt key with localized lines looked up by the
        // error type's key in the provider's default locale.
        String[] errorDetails = LocalizationServer.getInstance().getCenteredLocalizationError(AbstractProvider.DefaultLocale, 40, error.getErrorType().getKey());
        this.details.setInformation(DisplayTextFormatter.format(DisplayTextFormatter.combine(prompt.getKey(), errorDetails)));
        notifyStatusChanged();
    }

    public void updateState(PrintingProcessDetailsState state, PrintingProcessDetailsStateDetails stateDetails) {
        // only posts an update when the details map to a displayable prompt
        LocalizationPrompt promptDetails = ProcessDetailsMapper.getPrintingPrompt(stateDetails);
        if (promptDetails != null && promptDetails != LocalizationPrompt.NONE) {
            // Example: CONNECTING_TO_PRINTER maps to PROVIDER_ACCESSORY_CONNECTING_PRINTER and is
            // posted, while INITIALIZED maps to NONE and leaves the details, state included,
            // unchanged.
            updateStateWithInfo(state, stateDetails, DisplayTextFormatter.format(DisplayTextFormatter.toLines(promptDetails.getKey())));
        }
    }

    public synchronized void updateStateWithInfo(PrintingProcessDetailsState state, PrintingProcessDetailsStateDetails stateDetails, String[] info) {
        this.details.setState(state);
        this.details.setStateDetails(stateDetails);
        this.details.setInformation(info);
        notifyStatusChanged();
    }

    public void updateDetails(PrintingProcessDetailsStateDetails stateDetails) {
        // The state is derived from the details, e.g. SENDING_CHECKING_PRINTER_STATE becomes
        // SENDING_TO_PRINTER; a FAILED_* detail sets state FAILED here but, unlike fail, leaves
        // the error unset.
        updateState(
                ProcessDetailsMapper.getPrintingState(stateDetails),
                stateDetails
        );
    }

    public synchronized void complete() {
        Log.d(tag, "completing:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation()));

        dispatcher.fire(new Runnable() {
            @Override
            public void run() {
                // Passes the live details rather than a snapshot, so the listener sees the fields
                // as they are when the dispatcher runs this; no onStatusChanged is posted here.
                listener.onCompleted(process, details);
            }
        });
    }
}
