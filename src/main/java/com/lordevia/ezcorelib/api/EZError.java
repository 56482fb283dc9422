/*
 * Groups integer result codes as static constants; the class has no instance state or behavior.
 */
package com.lordevia.ezcorelib.api;

public class EZError {
    /**
     * SUCCESS is 100, so zero is not a success value; codes are unique but not contiguous, with
     * gaps such as 104 to 125, so compare them by constant rather than by range.
     */
    public final static int SUCCESS = 100;
    public final static int CLIENT_ID_INCOMPLETE = 101;
    public final static int CLIENT_SECRET_INCOMPLETE = 102;
    public final static int LOGIN_INCOMPLETE = 104;
    public final static int CALLBACK_IS_NULL = 125;
    public final static int CONTEXT_IS_NOT_ACTIVITY = 127;
    public final static int INIT_REQUEST_IN_PROGRESS = 128;
    public final static int TRANSACTION_ID_IS_INCOMPLETE = 129;
    public final static int CONTEXT_IS_NULL = 143;
    public final static int NOT_INITIATED = 141;
    public final static int UNKNOWN_MODE = 142;
    public final static int AMOUNT_IS_NULL = 144;
    public final static int SERVER_CURRENCY_ERROR = 145;
    public final static int TERMINAL_ID_INCOMPLETE = 146;
    public final static int MERCHANT_ID_INCOMPLETE = 147;
    public final static int SURCHARGE_IS_NULL = 148;
    public final static int CURRENCY_IS_NULL = 149;
    /**
     * Codes from 200 upward form a separate block from the 1xx codes above.
     */
    public final static int UNKNOWN_ERRROR = 200;
    public final static int NO_NETWORK = 201;
    public final static int SERVER_COMMUNICATION_ERROR = 202;
    public final static int AUTHENTICATION_ERROR = 203;
    public final static int SERVER_CONFIGURATION_ERROR = 204;
}
