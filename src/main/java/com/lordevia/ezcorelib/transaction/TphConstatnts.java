/*
 * Shared constants for transactions. They cover string keys for fields in passed data, integer
 * codes for payment type, transaction state and result, identifier strings with their delimiter,
 * and result codes for pushed transactions.
 */
package com.lordevia.ezcorelib.transaction;

public class TphConstatnts {
    public final static String FIELD_TRANSACTION_RESULT = "TransactionResult";
    public final static String FIELD_TRANSACTION_STATE = "TransactionState";
    public final static String FIELD_TRANSACTION_ID = "TransactionId";
    public final static String FIELD_REASON = "Reason";
    public final static String FIELD_PAYMENT_TYPE = "PaymentType";
    public final static String KEY_DATA = "data";

    /**
     * Payment type codes stored in TphTransaction.paymentType. TransactionUtils.parseRecord
     * compares against MOBILE_PAYMENT and CARD_PAYMENT to decide which extra fields it reads.
     */
    public final static int UNKNOWN_TYPE = -1;
    public final static int MOBILE_PAYMENT = 0;
    public final static int CARD_PAYMENT = 1;
    public final static int CASH_PAYMENT = 2;
    public final static int CNP_PAYMENT = 3;
    public final static int CARD_REFUND = 10;

    public final static int TRANSACTION_STATE_RECEIVED_BUYER_CONFIRMATION = 4;

    /**
     * Result codes stored in TphTransaction.result. Only TRANSACTION_RESULT_APPROVED counts as
     * success in TransactionUtils.getSuccessFromResult. PENDING is 0, which is also the value of
     * an unset int field.
     */
    public final static int TRANSACTION_RESULT_PENDING = 0;
    public final static int TRANSACTION_RESULT_APPROVED = 1;
    public final static int TRANSACTION_RESULT_DECLINED = 2;
    public final static int TRANSACTION_RESULT_CANCELED = 3;
    public final static int TRANSACTION_RESULT_ERROR = 4;
    public final static int TRANSACTION_RESULT_REVERSED = 5;

    public final static String IN_APP_MPOS_IDENTIFIER = "mPos";
    public final static String MPOS3_IDENTIFIER = "mPos3";
    public final static String CUSTOM_IDENTIFIER_DELIMITER = "-";


    /**
     * Outcome codes for pushed transactions, numbered separately from the TRANSACTION_RESULT
     * values, so SUCCESS here is 0 while APPROVED is 1.
     */
    public final static int PUSH_TRANSACTION_SUCCESS = 0;
    public final static int PUSH_TRANSACTION_FAILED = 1;
    public final static int PUSH_TRANSACTION_ABORTED = 2;
    public final static int PUSH_TRANSACTION_REVERSED = 3;
}
