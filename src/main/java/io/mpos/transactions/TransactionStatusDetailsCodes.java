package io.mpos.transactions;

/**
 *  This enum provides a detailed status code explaining the transaction's status.
 *
 */
public enum TransactionStatusDetailsCodes {

    // TransactionStatus.INITIALIZED

    NONE,

    /**
     *  Transaction is initialized on server.
     */
    INITIALIZED_AT_SERVER,

    /**
     *  Transaction is initialized on processor.
     */
    INITIALIZED_AT_PROCESSOR,

    /**
     * Transaction initialized with a replacement.
     */
    INITIALIZED_WITH_REPLACEMENT,

    // TransactionStatus.PENDING

    /** The transaction waits for a processor before it can be processed. */
    PENDING_WAITING_FOR_PROCESSOR,

    /** The transaction waits to be finalized. */
    PENDING_AWAITING_FINALIZATION,

    // TransactionStatus.APPROVED
    /** The transaction was approved. */
    APPROVED,

    // TransactionStatus.DECLINED

    /**
     * Transaction was declined by a card or by a terminal.
     */
    DECLINED_CARD_OR_TERMINAL_DECLINED,
	
	/**
	 * Transaction was declined by processor.
	 */
	DECLINED_PROCESSOR,
	
    /**
     * Transaction was declined because the terminal software is invalid.
     */
    DECLINED_INVALID_TERMINAL_SOFTWARE,

    /**
     * Transaction was declined because the terminal configuration is invalid.
     */
    DECLINED_INVALID_TERMINAL_CONFIGURATION,

    /**
     * Transaction was declined because the terminal is invalid.
     */
    DECLINED_INVALID_TERMINAL,

    /**
     * Transaction was declined because the session has expired.
     */
    DECLINED_INVALID_SESSION_EXPIRED,
    
    /**
     * The PIN was entered incorrectly by the customer.
     */
    DECLINED_PIN_WRONG,

    /**
     * The PIN was entered incorrectly too often.
     */
    DECLINED_PIN_WRONG_TOO_OFTEN,

    /**
     * Card is expired.
     */
    DECLINED_CARD_EXPIRED,

    /**
     * Transaction was declined because the card scheme is invalid.
     */
    DECLINED_CARD_INVALID_SCHEME,

    /**
     * Transaction was declined because the card PAN is invalid.
     */
    DECLINED_CARD_INVALID_PAN,

    /**
     * Card was reported as stolen.
     */
    DECLINED_CARD_STOLEN,

    /**
     * Transaction was declined; the original card should be used.
     */
    DECLINED_CARD_USE_ORIGINAL,

    /**
     * Transaction failed because the withdrawal count limit has been exceeded.
     */
    DECLINED_PROCESSOR_EXCEEDS_WITHDRAWAL_COUNT_LIMIT,

    /**
     * Transaction failed due to inconsistent state in the processor.
     */
    DECLINED_PROCESSOR_INCONSISTENT_STATE,

    /**
     * Transaction failed due to malformed request.
     */
    DECLINED_MALFORMED_REQUEST,

    /**
     * Transaction failed due to suspected manipulation.
     */
    DECLINED_MANIPULATION_SUSPECTED,

    /**
     * Card was blocked.
     */
    DECLINED_CARD_BLOCKED,

    /**
     * Transaction failed due to insufficient funds.
     */
    DECLINED_INSUFFICIENT_FUNDS,

    /**
     * Transaction failed due to exceeded transaction frequency limit.
     */
    DECLINED_TRANSACTION_FREQUENCY_EXCEEDED,

    /**
     * Card has been reported as lost.
     */
    DECLINED_CARD_LOST,

    /**
     * Transaction declined due to invalid scheme used in transaction.
     */
    DECLINED_INVALID_SCHEME,

    /**
     * Transaction failed due to invalid amount.
     */
    DECLINED_INVALID_AMOUNT,

    /**
     * Transaction failed due to invalid configuration.
     */
    DECLINED_INVALID_CONFIGURATION,

    /**
     * Transaction failed due to a duplicate transaction.
     */
    DECLINED_DUPLICATE_TRANSACTION,

    /**
     * Transaction failed due to an invalid workflow.
     */
    DECLINED_INVALID_WORKFLOW,

    /**
     * Transaction failed due to expired card.
     */
    DECLINED_PROCESSOR_CARD_EXPIRED,

    /**
     * Transaction failed because a refund is not possible.
     */
    DECLINED_PROCESSOR_REFUND_NOT_POSSIBLE,

    /**
     * Transaction failed due to temporary blacklisted card.
     */
    DECLINED_PROCESSOR_TEMPORARILY_BLACKLISTED,

    /**
     *  Transaction failed as amount exceeds transaction limit.
     */
    DECLINED_AMOUNT_EXCEEDS_LIMIT,

    // TransactionStatus.ABORTED
    /**
     * Transaction aborted because the customer removed the card.
     */
    ABORTED_SHOPPER_REMOVED_CARD,

    /** Transaction aborted by customer */
    ABORTED_SHOPPER_ABORTED,

    /** Transaction aborted by merchant*/
    ABORTED_MERCHANT_ABORTED,

    /**
     * Transaction was aborted, because no card was presented in time.
     */
    ABORTED_PRESENT_CARD_TIMED_OUT,

    // TransactionStatus.ERROR

    /**
     * Transaction failed due to invalid processor format.
     */
    ERROR_INVALID_PROCESSOR_FORMAT,

    /**
     * Transaction failed due to invalid processor status.
     */
    ERROR_INVALID_PROCESSOR_STATUS,

    /**
     * Transaction failed due to missing processor session.
     */
    ERROR_MISSING_PROCESSOR_SESSION,

    /**
     * Transaction failed due to invalid processor session.
     */
    ERROR_INVALID_PROCESSOR_SESSION,

    /**
     * Transaction failed due to invalid processor nonce.
     */
    ERROR_INVALID_PROCESSOR_NONCE,

    /**
     * Transaction failed due to processor connection error.
     */
    ERROR_PROCESSOR_CONNECTION_ERROR,

    /**
     * There was an error of unresolved inconsistent transaction state at the processor.
     */
    ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_UNRESOLVED,

    /**
     * There was an error of resolved inconsistent transaction state at the processor.
     */
    ERROR_PROCESSOR_FAILED_INCONSISTENT_STATE_RESOLVED,
    
    /**
     * Transaction terminated due to the failed payment detail extraction.
     */
    ERROR_PROCESSOR_PAYMENT_DETAILS_EXTRACTION_FAILED,
    
    /**
     * Transaction terminated due to invalid payment details.
     */
    ERROR_PROCESSOR_INVALID_PAYMENT_DETAILS,

    /**
     * Transaction failed due to invalid configuration in the processor.
     */
    ERROR_PROCESSOR_INVALID_CONFIGURATION,

    /**
     * Transaction failed due to malformed request.
     */
    ERROR_PROCESSOR_MALFORMED_REQUEST,

    /**
     * Transaction failed due to transaction already in progress.
     */
    ERROR_PROCESSOR_TRANSACTION_ALREADY_IN_PROGRESS,

    /**
     * Transaction failed due to processor connection no response.
     */
    ERROR_PROCESSOR_CONNECTION_NO_RESPONSE,

    /**
     * Transaction error on terminal.
     */
    ERROR_TERMINAL_ERROR,

    /**
     * Transaction error on terminal because of timeout.
     */
    ERROR_TERMINAL_TIMEOUT,

    /**
     * Transaction error on server because of invalid response.
     */
    ERROR_SERVER_INVALID_RESPONSE,

    /**
     * Transaction error on server because of unavailability.
     */
    ERROR_SERVER_UNAVAILABLE,

    /**
     * Transaction failed on server because of timeout.
     */
    ERROR_SERVER_TIMEOUT,

    /**
     * Transaction failed on server due to invalid authentication.
     */
    ERROR_SERVER_AUTHENTICATION_FAILED,

    /**
     * Transaction failed on the server because the certificate pinning has failed.
     */
    ERROR_SERVER_PINNING_FAILED,

    /**
     * Transaction failed on server because accessory has been deactivated.
     */
    ERROR_SERVER_ACCESSORY_DEACTIVATED,

    /**
     * Transaction failed on server because accessory is not assigned to merchant.
     */
    ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT,

    /**
     * Transaction failed because the session has timed out.
     */
    ERROR_SESSION_TIMEOUT,

    /**
     * Transaction was approved offline.
     */
    ERROR_APPROVED_OFFLINE
}
