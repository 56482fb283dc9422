/*
 * Turns a paged transaction-list response from the server into TphTransaction objects and reads
 * its paging fields, plus small helpers for transaction ids and results. parseTransactions parses
 * the top-level JSON, takes the Records array and passes each element to parseRecord. parseRecord
 * reads fields through Shortcuts, formats amounts with AmountUtils and dates with DateUtils. Each
 * paging getter parses the whole response again. Errors are logged rather than thrown, so a bad
 * response yields an empty list or -1.
 */
package com.lordevia.ezcorelib.utils;

import android.content.Context;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.transaction.TphConstatnts;
import com.lordevia.ezcorelib.transaction.TphTransaction;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionUtils {
    private static final String TAG = "TransactionUtils";

    private static final String KEY_PAGE_NUMBER = "PageNumber";
    private static final String KEY_PAGE_SIZE = "PageSize";
    private static final String KEY_TOTAL_PAGES = "TotalPages";
    private static final String KEY_TOTAL_RECORDS = "TotalRecords";
    private static final String KEY_RECORD_TYPE = "PaymentType";

    /**
     * Keeps the first 8 characters, while null or shorter ids come back unchanged. For an id from
     * generateTransactionId this is the first group of 8 hex digits.
     */
    public static String shortTransactionId(String uniqueId) {
        if (uniqueId != null) {
            if (uniqueId.length() > 8) {
                uniqueId = uniqueId.substring(0, 8);
            }
        }

        return uniqueId;
    }

    /**
     * Returns a random UUID in its 36-character text form.
     */
    public static String generateTransactionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only APPROVED gives true; PENDING, DECLINED, CANCELED, ERROR and REVERSED all give false.
     */
    public static boolean getSuccessFromResult(int transactionResult) {
        return transactionResult == TphConstatnts.TRANSACTION_RESULT_APPROVED;
    }

    /**
     * Parses serverResponse afresh on each call. It returns -1 when the text is not a JSON object
     * or the key is missing or not an int, so -1 means either an error or a real -1.
     */
    public static int getTopIntValue(String serverResponse, String identifier) {
        int result = -1;  // mark in case of error

        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            result = jsonObject.getInt(identifier);
        } catch (JSONException e) {
            EZLog.d(e.toString());
        }

        return result;
    }

    public static int getPageNumber(String serverResponse) {
        return getTopIntValue(serverResponse, KEY_PAGE_NUMBER);
    }

    public static int getPageSize(String serverResponse) {
        return getTopIntValue(serverResponse, KEY_PAGE_SIZE);
    }

    public static int getTotalRecords(String serverResponse) {
        return getTopIntValue(serverResponse, KEY_TOTAL_RECORDS);
    }

    public static int getTotalPages(String serverResponse) {
        return getTopIntValue(serverResponse, KEY_TOTAL_PAGES);
    }

    /**
     * Always returns a TphTransaction. For a null record, or one without PaymentType, every field
     * keeps its default.
     */
    private static TphTransaction parseRecord(Context context, JSONObject jsonObject) {
        TphTransaction tphTransaction = new TphTransaction();

        if (jsonObject != null) {
            Integer paymentType = Shortcuts.getInteger(jsonObject, KEY_RECORD_TYPE);

            // Every other field is read only after PaymentType is found.
            if (paymentType != null) {
                tphTransaction.paymentType = paymentType;
                tphTransaction.currency = Shortcuts.getString(jsonObject, "CurrencySymbol");
                tphTransaction.tphTransactionId = Shortcuts.getString(jsonObject, "PublicId");
                tphTransaction.acqTransactionId = Shortcuts.getString(jsonObject, "TransactionReference");

                // Shortcuts.getBigDecimal falls back to 0.00, so a missing amount counts as zero
                // rather than null.
                BigDecimal baseAmount = Shortcuts.getBigDecimal(jsonObject, "BaseAmount");
                BigDecimal surchargeAmount = Shortcuts.getBigDecimal(jsonObject, "SurchargeAmount");
                BigDecimal extraAmount = Shortcuts.getBigDecimal(jsonObject, "ExtraAmount");
                BigDecimal bonusAmount = Shortcuts.getBigDecimal(jsonObject, "BonusAmount");

                if (baseAmount != null) {
                    // Only positive amounts are stored, so zero, negative or missing ones leave
                    // the string field null.
                    if (baseAmount.floatValue() > 0) {
                        tphTransaction.baseAmount = AmountUtils.formatBigDecimalAsString(baseAmount);
                    }
                }

                if (surchargeAmount != null) {
                    if (surchargeAmount.floatValue() > 0) {
                        tphTransaction.surchargeAmount = AmountUtils.formatBigDecimalAsString(surchargeAmount);
                    }
                }

                if (extraAmount != null) {
                    if (extraAmount.floatValue() > 0) {
                        tphTransaction.extraAmount = AmountUtils.formatBigDecimalAsString(extraAmount);
                    }
                }

                if (baseAmount != null) {
                    // The total is base plus surcharge plus extra plus bonus, truncated to two
                    // decimals. For example, 10.00, 0.50, 2.00 and a missing bonus give "12.50".
                    // The bonus has no field of its own and appears only in this sum.
                    tphTransaction.totalAmount = AmountUtils.formatBigDecimalAsString(baseAmount.add(surchargeAmount).add(extraAmount).add(bonusAmount));
                }

                // A missing Result leaves the default 0, which is TRANSACTION_RESULT_PENDING.
                Integer result = Shortcuts.getInteger(jsonObject, "Result");
                if (result != null) {
                    tphTransaction.result = result;
                }

                // A missing Initiated date becomes an empty string, while missing Completed and
                // Updated dates stay null. Dates that fail to parse become empty strings via
                // parseServerDate.
                String dateInitiated = Shortcuts.getString(jsonObject, "Initiated");
                if (dateInitiated != null) {
                    tphTransaction.dateInitiated = DateUtils.parseServerDate(dateInitiated);
                } else {
                    tphTransaction.dateInitiated = "";
                }

                String dateCompleted = Shortcuts.getString(jsonObject, "Completed");
                if (dateCompleted != null) {
                    tphTransaction.dateCompleted = DateUtils.parseServerDate(dateCompleted);
                }

                String dateLastUpdated = Shortcuts.getString(jsonObject, "Updated");
                if (dateLastUpdated != null) {
                    tphTransaction.dateLastUpdated = DateUtils.parseServerDate(dateLastUpdated);
                }


                // Specific content
                if (paymentType == TphConstatnts.MOBILE_PAYMENT) {
                    // Only MOBILE_PAYMENT reads PhoneNumber, and only CARD_PAYMENT reads
                    // MaskedCardNumber and CardScheme; cash, CNP and refund records get none of
                    // these.
                    tphTransaction.phone = Shortcuts.getString(jsonObject, "PhoneNumber");
                } else if (paymentType == TphConstatnts.CARD_PAYMENT) {
                    tphTransaction.pan = Shortcuts.getString(jsonObject, "MaskedCardNumber");
                    tphTransaction.cardScheme = Shortcuts.getString(jsonObject, "CardScheme");
                }
            }
        }

        return tphTransaction;
    }

    /**
     * Returns an empty list when the response is not JSON or lacks a Records array. Otherwise it
     * returns one TphTransaction per array element, in array order.
     */
    public static List<TphTransaction> parseTransactions(Context context, String serverResponse) {
        JSONArray jsonArray = null;
        List<TphTransaction> transactions = new LinkedList<>();

        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            jsonArray = jsonObject.getJSONArray("Records");
        } catch (JSONException e) {
            EZLog.w(TAG, e.toString());
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    EZLog.w(TAG, e.toString());
                }

                // An element that is not a JSON object leaves obj null, and parseRecord still
                // returns a default TphTransaction, so the list length equals the array length.
                transactions.add(parseRecord(context, obj));
            }
        }

        return transactions;
    }
}
