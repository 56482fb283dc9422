/*
 * Holds the relative endpoint paths of the REST API and the names of the system properties that
 * store each environment's base URL. The paths carry no host; EZRestClient prefixes them with the
 * session's SERVER_URL. The helper methods insert caller values as given, without URL encoding.
 */
package com.lordevia.ezcorelib.networking;

public class NetworkConstants {

    // Base Url: the settings (system properties) that hold the base URL of each environment
    public static final String PROD_ENVIRONMENT = "ezcorelib.server.PROD";
    public static final String TEST_ENVIRONMENT = "ezcorelib.server.TEST";
    public static final String QA_ENVIRONMENT = "ezcorelib.server.QA";
    public static final String PREPROD_ENVIRONMENT = "ezcorelib.server.PREPROD";

    // API
    public static final String API_VERSION_1 = "api/v1/";
    public static final String API_VERSION_2 = "api/v2/";

    /**
     * The login path has no version prefix, unlike the other endpoints here.
     */
    public static final String API_LOGIN = "Token";
    public static final String API_DEVICE = API_VERSION_1 + "Device";
    public static final String API_MERCHANT = API_VERSION_1 + "Merchant";
    public static final String API_CASH_TRANSACTION_REUEST = API_VERSION_1 + "CashTransactionRequest";
    public static final String API_CARD_TRANSACTION_REUEST = API_VERSION_1 + "CardTransactionRequest";
    /**
     * Ends with a slash, so text appended to it becomes a further path segment.
     */
    public static final String API_MOBILE_TRANSACTION_REQUEST = API_VERSION_1 + "transactionrequest/";
    public static final String API_CARD_TRANSACTION_REFUND = API_VERSION_1 + "TransactionRefund";
    public static final String API_CHANGE_PASSWORD = API_VERSION_1 + "Login/ChangePassword/";
    public static final String API_RESET_PASSWORD = API_VERSION_1 + "Login/ForgotPassword/";
    public static final String API_RESET_PASSWORD_CONFIRM = API_VERSION_1 + "Login/ResetPasswordUsingToken";
    public static final String API_TRANSACTION_PAGED = API_VERSION_1 + "TransactionPaged";
    public static final String API_TRANSACTION_CANCEL = API_VERSION_1 + "TransactionCancel";
    public static final String API_GET_COUNTRIES = API_VERSION_1 + "Country";
    public static final String API_SALES_LOCATION_TERMINAL = API_VERSION_1 + "Merchant/SalesLocation/Terminal/";

    public static final String API_V2_TRANSACTION_HISTORY = API_VERSION_2 + "Transaction";
    public static final String API_V2_SEND_EMAIL = API_VERSION_2 + "Mail";
    /**
     * Example: transactionId "42" gives "api/v2/Transaction/42/Buyer/Receipt".
     */
    public static String API_V2_RESEND_EMAIL_RECEIPT (String transactionId){
        return API_VERSION_2 + "Transaction/" + transactionId + "/Buyer/Receipt";
    }

    public static final String API_V2_MERCHANT_CLIENT_INFO = API_VERSION_2 + "MerchantClient/Info";
    public static final String API_V2_MERCHANT_INFO = API_VERSION_2 + "Merchant/Info";

    /**
     * Example: merchantId "7" gives "api/v1/Merchant/7/MerchantSetting".
     */
    public static String API_MERCHANT_SETTINGS(String merchantId){
        return API_VERSION_1 + "Merchant/" + merchantId + "/MerchantSetting";
    }

    /**
     * Example: "42" and "Gw" give "api/v1/Transaction/TransactionGatewayDetails/42/Gw".
     */
    public static String API_CARD_TRANSACTION_RESULTS(String transactionId, String gatewayName){
        return API_VERSION_1 + "Transaction/TransactionGatewayDetails/" + transactionId + "/" + gatewayName;
    }

    /**
     * The base URL set for the environment. Only the exact, case-sensitive "LIVE" selects production.
     * Null and every other value map to QA, so TEST and PREPROD are never returned here.
     */
    public static String getAppropriateUrlFor3rdPartyApp(String envType){

        // Needed because a switch on a null String throws NullPointerException. System.getProperty
        // returns null when the property is unset, so either path can return null.
        if (envType == null) {
            return System.getProperty(QA_ENVIRONMENT);
        }

        switch (envType){
            case "LIVE": {
                return System.getProperty(PROD_ENVIRONMENT);
            }
            default:{
                return System.getProperty(QA_ENVIRONMENT);
            }
        }
    }
}
