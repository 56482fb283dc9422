/*
 * Lookup tables that translate the fine-grained state details of printing and transaction
 * processes into a display prompt and into a coarser process state. The handlers call the prompt
 * lookups to decide whether a detail is shown at all, since NONE suppresses the update. They call
 * the state lookups to fill in the coarse state when a caller passes only details. Several details
 * share one prompt or one state, and every method switches on its argument, so a null argument
 * throws NullPointerException.
 */
package io.mpos.provider.process;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

/**
 * Holds only static methods and no state, so calls do not depend on order or thread.
 */
public class ProcessDetailsMapper {

    /**
     * Returns NONE for INITIALIZED and for any detail not listed, and
     * PrintingProcessHandler.updateState then ignores those details.
     */
    public static LocalizationPrompt getPrintingPrompt(PrintingProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case FETCHING_TRANSACTION:
                return LocalizationPrompt.PROVIDER_TRANSACTION_QUERYING;
            case CONNECTING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING_PRINTER;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_PRINTER;
            // Checking the printer state shows the same sending prompt as the actual send, so the
            // text shown does not change between the two steps.
            case SENDING_CHECKING_PRINTER_STATE:
            case SENDING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENDING;
            case SENT_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENT;
            case ABORTED:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_ABORTED;
            case FAILED:
            // Both printer-error details reuse the generic failure prompt; the specific cause
            // survives only in the state details value.
            case FAILED_PRINTER_ERROR_COVER_OPEN:
            case FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_FAILED;
            default:
                return LocalizationPrompt.NONE;
        }
    }

    /**
     * Returns NONE for INITIALIZED, for the PIN and card-presentation waits and for unlisted
     * details. TransactionProcessHandler.updateStateIfPrompted then posts nothing for them, so
     * text for those steps has to come from updateDetailsWithInfo or updateStateWithInfo.
     */
    public static LocalizationPrompt getTransactionPrompt(TransactionProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return LocalizationPrompt.PROVIDER_COMPONENT_TIPPING_ASKING_FOR_TIP;
            case INITIALIZING_TRANSACTION_REGISTERING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_REGISTERING;
            case INITIALIZING_TRANSACTION_QUERYING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_QUERYING;
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONFIGURING_CONNECTION_LINK;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case PROCESSING_WAITING_FOR_PIN:
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return LocalizationPrompt.NONE;
            case PROCESSING:
            case PROCESSING_COMPLETED:
            case PROCESSING_ACTION_REQUIRED:
                // Three processing details share this prompt, so moving between them still posts
                // an update, but with the same text.
                return LocalizationPrompt.PROCESSING_TRANSACTION;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return LocalizationPrompt.REMOVE_CARD_WITH_STATUS;
            case APPROVED:
                return LocalizationPrompt.PROVIDER_APPROVED;
            case DECLINED:
                return LocalizationPrompt.PROVIDER_DECLINED;
            case FAILED:
                return LocalizationPrompt.PROVIDER_FAILED;
            case ABORTED:
                return LocalizationPrompt.PROVIDER_ABORTED;
            // NOT_REFUNDABLE has its own prompt here and its own coarse state in
            // getTransactionState.
            case NOT_REFUNDABLE:
                return LocalizationPrompt.PROVIDER_NOT_REFUNDABLE;
            default:
                return LocalizationPrompt.NONE;
        }
    }

    /**
     * Groups details into the coarser printing state, e.g.
     * CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER gives CONNECTING_TO_PRINTER; unlisted details
     * fall back to CREATED.
     */
    public static PrintingProcessDetailsState getPrintingState(PrintingProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return PrintingProcessDetailsState.CREATED;
            case FETCHING_TRANSACTION:
                return PrintingProcessDetailsState.FETCHING_TRANSACTION;
            case CONNECTING_TO_PRINTER:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return PrintingProcessDetailsState.CONNECTING_TO_PRINTER;
            case SENDING_TO_PRINTER:
            case SENDING_CHECKING_PRINTER_STATE:
                return PrintingProcessDetailsState.SENDING_TO_PRINTER;
            case SENT_TO_PRINTER:
                return PrintingProcessDetailsState.SENT_TO_PRINTER;
            case FAILED:
            case FAILED_PRINTER_ERROR_COVER_OPEN:
            case FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT:
                return PrintingProcessDetailsState.FAILED;
            case ABORTED:
                return PrintingProcessDetailsState.ABORTED;
            default:
                return PrintingProcessDetailsState.CREATED;
        }
    }

    /**
     * Unlisted details fall back to PROCESSING, not to CREATED as in getPrintingState, so only
     * INITIALIZED yields CREATED.
     */
    public static TransactionProcessDetailsState getTransactionState(TransactionProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return TransactionProcessDetailsState.CREATED;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return TransactionProcessDetailsState.PREPARING;
            case INITIALIZING_TRANSACTION_REGISTERING:
            case INITIALIZING_TRANSACTION_QUERYING:
                return TransactionProcessDetailsState.INITIALIZING_TRANSACTION;
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
            case CONNECTING_TO_ACCESSORY_UPDATING:
            case CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY;
            // The PIN wait counts as PROCESSING, while card presentation and card removal each get
            // a coarse state of their own.
            case PROCESSING_WAITING_FOR_PIN:
            case PROCESSING_ACTION_REQUIRED:
            case PROCESSING_COMPLETED:
            case PROCESSING:
                return TransactionProcessDetailsState.PROCESSING;
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
            case APPROVED:
                return TransactionProcessDetailsState.APPROVED;
            case DECLINED:
                return TransactionProcessDetailsState.DECLINED;
            case FAILED:
                return TransactionProcessDetailsState.FAILED;
            case ABORTED:
                return TransactionProcessDetailsState.ABORTED;
            case NOT_REFUNDABLE:
                return TransactionProcessDetailsState.NOT_REFUNDABLE;
            default:
                return TransactionProcessDetailsState.PROCESSING;
        }
    }

}
