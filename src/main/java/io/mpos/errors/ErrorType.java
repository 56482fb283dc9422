package io.mpos.errors;

/**
 * Describes the high-level type which is related to an {@link ErrorSource} and has a unique key for describing this error.
 */
public enum ErrorType {
    /**
     * Unknown error
     */
    UNKNOWN(ErrorSource.UNKNOWN, "Unknown"),
    /**
     * A required parameter was missing
     */
    PARAMETER_MISSING(ErrorSource.PARAMETER, "ParameterMissing"),
    /**
     * A parameter passed as argument was not valid
     */
    PARAMETER_INVALID(ErrorSource.PARAMETER, "ParameterInvalid"),
    /**
     * A requested accessory was not found
     */
    ACCESSORY_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryNotFound"),
    /**
     * The accessory is not connected
     */
    ACCESSORY_NOT_CONNECTED(ErrorSource.ACCESSORY, "AccessoryNotConnected"),
    /**
     * An accessory was already connected to mPOS
     */
    ACCESSORY_ALREADY_CONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyConnected"),
    /**
     * An accessory was already disconnected from mPOS
     */
    ACCESSORY_ALREADY_DISCONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyDisconnected"),
    /**
     * The requested accessory is busy
     */
    ACCESSORY_BUSY(ErrorSource.ACCESSORY, "AccessoryBusy"),
    /**
     * The accessory is not whitelisted for mPOS
     */
    ACCESSORY_NOT_WHITELISTED(ErrorSource.ACCESSORY, "AccessoryNotWhitelisted"),
    /**
     * The accessory is deactivated
     */
    ACCESSORY_DEACTIVATED(ErrorSource.ACCESSORY, "AccessoryDeactivated"),
    /**
     * The accessory requires an update
     */
    ACCESSORY_REQUIRES_UPDATE(ErrorSource.ACCESSORY, "AccessoryRequiresUpdate"),
    /**
     * The battery of the device is low
     */
    ACCESSORY_BATTERY_LOW(ErrorSource.ACCESSORY, "AccessoryBatteryLow"),
    /**
     * The accessory has been tampered with
     */
    ACCESSORY_TAMPERED(ErrorSource.ACCESSORY, "AccessoryTampered"),
    /**
     * The accessory signaled an unknown error
     */
    ACCESSORY_ERROR(ErrorSource.ACCESSORY, "AccessoryError"),
    /**
     * A requested hardware component of the accessory was not found
     */
    ACCESSORY_COMPONENT_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryComponentNotFound"),
    /**
     * The accessory's printer component is busy
     */
    ACCESSORY_COMPONENT_PRINTER_BUSY(ErrorSource.ACCESSORY, "AccessoryComponentPrinterBusy"),
    /**
     * The printer paper is low or out
     */
    ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT(ErrorSource.ACCESSORY, "AccessoryComponentPrinterPaperLowOrOut"),
    /**
     * The printer cover is open.
     */
    ACCESSORY_COMPONENT_PRINTER_COVER_OPEN(ErrorSource.ACCESSORY, "AccessoryComponentPrinterCoverOpen"),
    /**
     * A Transaction session of a requested identifier was not found
     */
    TRANSACTION_SESSION_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionSessionNotFound"),
    /**
     * A Transaction reference of a requested identifier was not found
     */
    TRANSACTION_REFERENCE_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionReferenceNotFound"),
    /**
     * A Transaction is not valid
     */
    TRANSACTION_INVALID(ErrorSource.TRANSACTION, "TransactionInvalid"),
    /**
     * A Transaction request has been made when another transaction is still running
     */
    TRANSACTION_BUSY(ErrorSource.TRANSACTION, "TransactionBusy"),
    /**
     * A Transaction cancellation request was sent but is prevented by the current transaction stage
     */
    TRANSACTION_NO_LONGER_ABORTABLE(ErrorSource.TRANSACTION, "TransactionNoLongerAbortable"),
    /**
     * The Transaction was declined
     */
    TRANSACTION_DECLINED(ErrorSource.TRANSACTION, "TransactionDeclined"),
    /**
     * The Transaction was aborted
     */
    TRANSACTION_ABORTED(ErrorSource.TRANSACTION, "TransactionAborted"),
    /**
     * The Transaction encountered a general error that hasn't been declared separately
     */
    TRANSACTION_ERROR(ErrorSource.TRANSACTION, "TransactionError"),
    /**
     * A Transaction action failed
     */
    TRANSACTION_ACTION_ERROR(ErrorSource.TRANSACTION, "TransactionActionError"),
    /**
     * A server request to the transaction back-end has timed out
     */
    SERVER_TIMEOUT(ErrorSource.SERVER, "ServerTimeout"),
    /**
     * The Server was unavailable
     */
    SERVER_UNAVAILABLE(ErrorSource.SERVER, "ServerUnavailable"),
    /**
     * Authentication against the server failed
     */
    SERVER_AUTHENTICATION_FAILED(ErrorSource.SERVER, "ServerAuthenticationFailed"),
    /**
     * Pinning with the backend server failed
     */
    SERVER_PINNING_WITH_REMOTE_FAILED(ErrorSource.SERVER, "ServerPinningWithRemoteFailed"),
    /**
     * The server was not able to respond with what was expected
     */
    SERVER_INVALID_RESPONSE(ErrorSource.SERVER, "ServerInvalidResponse"),
    /**
     * The Server responded with an error that hasn't been declared separately
     */
    SERVER_ERROR(ErrorSource.SERVER, "ServerError"),
    /**
     * The server does not know the given username
     */
    SERVER_UNKNOWN_USERNAME(ErrorSource.SERVER, "ServerUnknownUsername"),
    /**
     * The SDK resources could not be found
     */
    SDK_RESOURCES_NOT_FOUND(ErrorSource.SDK, "SDKResourcesNotFound"),
    /**
     * The SDK resources have been modified or changed
     */
    SDK_RESOURCES_MODIFIED(ErrorSource.SDK, "SDKResourcesModified"),

    /**
     * The SDK configuration is missing
     */
    SDK_CONFIGURATION_MISSING(ErrorSource.SDK, "SDKConfigurationMissing"),

    /**
     * An internal inconsistency occurred
     */
    INTERNAL_INCONSISTENCY(ErrorSource.INTERNAL, "InternalInconsistency");

    /**
     * Each constant belongs to exactly one source.
     */
    private final ErrorSource mErrorSource;
    /**
     * Every key is distinct among the constants, so getKey() identifies one constant; a new
     * constant needs a new key.
     */
    private final String mKey;

    /**
     * Both values are fixed per constant and never change after construction.
     */
    ErrorType(ErrorSource errorSource, String key) {
        mErrorSource = errorSource;
        mKey = key;
    }

    /**
     * Returns the high-level source of the error.
     *
     * @return
     *      The {@link ErrorSource}
     */
    public ErrorSource getErrorSource() {
        return mErrorSource;
    }

    /**
     * Returns a machine-friendly error key which can be used to identify the exact error.
     *
     * @return
     *      The machine-friendly error key.
     */
    public String getKey() {
        return mKey;
    }

}
