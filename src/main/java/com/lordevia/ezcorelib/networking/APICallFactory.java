/*
 * Builds the client's server requests: each static method turns its arguments, and sometimes
 * values read from SessionData, into a path, HTTP verb and optional JSON or form body, then hands
 * them with a callback to a new EZRestClient and calls execute. The two Token requests use the
 * AUTHENTICATION_BASIC mode and all others AUTHENTICATION_BEARER. JSON building errors are only
 * logged, so apart from the password reset request a request is still sent with whatever fields
 * were set before the failure. sendLoginRequest alone reads a response, storing the returned
 * tokens in SessionData for later bearer and refresh calls.
 */
package com.lordevia.ezcorelib.networking;

import android.os.Build;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.model.Session;
import com.lordevia.ezcorelib.model.SessionData;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APICallFactory {
    private static final String TAG = "APICallFactory";

    /**
     * PaymentType 10 marks a refund; the body carries the transaction id, the two identifier
     * arguments and the user reference, sent with PUT.
     */
    public static void cardTransactionRefund(EZClientResult callback, final SessionData sessionData, String transactionId, String payworksTransactionIdentifier, String payworksOriginalTransactionIdentifier, String userReference) {
        JSONObject refundObject = new JSONObject();
        try {
            refundObject.put("PaymentType", 10);
            refundObject.put("TransactionId", transactionId);
            refundObject.put("PayworksTransactionIdentifier", payworksTransactionIdentifier);
            refundObject.put("PayworksOriginalTransactionIdentifier", payworksOriginalTransactionIdentifier);
            refundObject.put("UserReference", userReference);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }

        String urlName = "api/v1/TransactionRefund";
        EZRestClient task = new EZRestClient(callback, sessionData, "PUT", urlName, refundObject.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * No body: the reference and id travel only in the path built by NetworkConstants, passed as
     * reference first and id second.
     */
    public static void sendCardtransactionRequesResult(EZClientResult callback, final SessionData sessionData, String transactionId, String transactionReference) {
        String urlName = NetworkConstants.API_CARD_TRANSACTION_RESULTS(transactionReference, transactionId);
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * PaymentType 1 card request; the currency comes from the session's CURRENCY entry rather than
     * an argument, and amounts are sent as the given strings.
     */
    public static void sendCardtransactionRequest(EZClientResult callback, final SessionData sessionData, String baseAmount, String surchargeAmount, String extraAmount, String transactionReference, String transactionId, String userReference) {
        JSONObject cardTransaction = new JSONObject();
        try {
            cardTransaction.put("PaymentType", 1);
            cardTransaction.put("TransactionId", transactionId);
            cardTransaction.put("TransactionReference", transactionReference);
            cardTransaction.put("UserReference", userReference);
            // If CURRENCY is not in the map, get returns null and org.json's put leaves the field
            // out.
            cardTransaction.put("CurrencySymbol", sessionData.get(Session.CURRENCY));
            cardTransaction.put("BaseAmount", baseAmount);
            // A missing surcharge or extra amount is sent as the string 0.00, so both fields are
            // always present.
            cardTransaction.put("SurchargeAmount", (surchargeAmount == null) ? "0.00" : surchargeAmount);
            cardTransaction.put("ExtraAmount", (extraAmount == null) ? "0.00" : extraAmount);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }

        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v1/CardTransactionRequest", cardTransaction.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * PaymentType 2 cash request; here the currency symbol is an argument, and a null surcharge is
     * passed straight to put, which leaves the field out.
     */
    public static void sendCashTransactionRequest(EZClientResult callback, final SessionData sessionData, String transactionId, String transactionReference, String baseAmount, String surchargeAmount, String currencySymbol) {
        JSONObject cashTransaction = new JSONObject();
        try {
            cashTransaction.put("TransactionId", transactionId);
            cashTransaction.put("TransactionReference", transactionReference);
            cashTransaction.put("PaymentType", 2);
            cashTransaction.put("CurrencySymbol", currencySymbol);
            cashTransaction.put("BaseAmount", baseAmount);
            cashTransaction.put("SurchargeAmount", surchargeAmount);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }

        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v1/CashTransactionRequest", cashTransaction.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Sends the three password fields as given; whether new and confirm match is not checked here.
     */
    public static void sendChangePasswordConfirm(EZClientResult callback, final SessionData sessionData, String oldPassword, String newPassword, String confirmPassword) {
        JSONObject changePassword = new JSONObject();
        try {
            changePassword.put("OldPassword", oldPassword);
            changePassword.put("NewPassword", newPassword);
            changePassword.put("ConfirmPassword", confirmPassword);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }

        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v1/Login/ChangePassword/", changePassword.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * PaymentType 3, with the same fields as the cash request but posted to the card transaction
     * request path.
     */
    public static void sendCnpTransactionRequest(EZClientResult callback, final SessionData sessionData, String transactionId, String transactionReference, String baseAmount, String surchargeAmount, String currencySymbol) {
        JSONObject cnpTransaction = new JSONObject();
        try {
            cnpTransaction.put("TransactionId", transactionId);
            cnpTransaction.put("TransactionReference", transactionReference);
            cnpTransaction.put("PaymentType", 3);
            cnpTransaction.put("CurrencySymbol", currencySymbol);
            cnpTransaction.put("BaseAmount", baseAmount);
            cnpTransaction.put("SurchargeAmount", surchargeAmount);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }

        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v1/CardTransactionRequest", cnpTransaction.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Same results path helper as the card variant, but here the id is passed first and the
     * reference second.
     */
    public static void sendCnpTransactionRequestResult(EZClientResult callback, final SessionData sessionData, String transactionId, String transactionReference) {
        String urlName = NetworkConstants.API_CARD_TRANSACTION_RESULTS(transactionId, transactionReference);
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * DELETE with no body on the same Device path that sendGcmregistrationToServer posts to.
     */
    public static void sendDeleteToken(EZClientResult callback, final SessionData sessionData) {
        EZRestClient task = new EZRestClient(callback, sessionData, "DELETE", "api/v1/Device", null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Posts a v2 mail message with both plain-text and HTML bodies; null arguments are left out of
     * the JSON by put.
     */
    public static void sendEmail(EZClientResult callback, final SessionData sessionData, String fromAddress, String fromName, String toAddress, String toName, String subject, String BodyText, String bodyHtml) {
        JSONObject messageData = new JSONObject();
        try {
            messageData.put("FromAddress", fromAddress);
            messageData.put("FromName", fromName);
            messageData.put("ToAddress", toAddress);
            messageData.put("ToName", toName);
            messageData.put("Subject", subject);
            messageData.put("BodyText", BodyText);
            messageData.put("BodyHtml", bodyHtml);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v2/Mail", messageData.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    public static void sendGcmregistrationToServer(EZClientResult callback, final SessionData sessionData, final String token) {
        String phone_uuid = "";
        // A null sessionData yields an empty UniqueId; a session without USER_DEVICE_UUID yields
        // null, which put then drops from the JSON.
        phone_uuid = (sessionData != null) ? sessionData.get(Session.USER_DEVICE_UUID) : "";

        JSONObject pushData = new JSONObject();
        try {
            //  put push notification data in JSON
            pushData.put("Alias", "My Phone");
            pushData.put("Manufacturer", Build.DEVICE);
            pushData.put("Model", Build.MODEL);
            pushData.put("PushNotificationSystem", 1);
            pushData.put("SystemName", "Android");
            pushData.put("SystemVersion", Build.VERSION.INCREMENTAL);
            pushData.put("Token", token);
            pushData.put("UniqueId", phone_uuid);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }

        // The null check above only covers the UniqueId; the session is still passed to
        // EZRestClient as given.
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v1/Device", pushData.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    public static void sendGetCountriesRequest(EZClientResult callback, final SessionData sessionData) {
        //  Request Countries List
        String urlName = "api/v1/Country";
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Wraps the caller's callback so a 200 response first stores its tokens in sessionData, then
     * forwards the code and body; onNoResponse is forwarded unchanged. sessionData must not be
     * null, since it is read while building the parameters.
     */
    public static void sendLoginRequest(final EZClientResult callback, final SessionData sessionData, String userName, String password) {
        EZClientResult response = new EZClientResult() {
            @Override
            public void onResponse(int responseCode, String response) {
                // Only status 200 is parsed; any other code is forwarded without touching the
                // session.
                if (responseCode == 200) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // Entries are stored as each is read, so if refresh_token is missing the
                        // access token is already saved, the JSONException is only logged and the
                        // callback still runs.
                        String token = jsonResponse.get("access_token").toString();
                        sessionData.put(Session.ACCESS_TOKEN, token);
                        String refresh_token = jsonResponse.get("refresh_token").toString();
                        sessionData.put(Session.REFRESH_TOKEN, refresh_token);
                        // userName is optional in the response; without it LOGIN_USER_NAME keeps
                        // any earlier value.
                        if (jsonResponse.has("userName"))
                            sessionData.put(Session.LOGIN_USER_NAME, jsonResponse.get("userName").toString());
                    } catch (JSONException e) {
                        EZLog.w(TAG, e.toString());
                    }
                }
                if (callback != null)
                    callback.onResponse(responseCode, response);
            }

            @Override
            public void onNoResponse() {
                if (callback != null)
                    callback.onNoResponse();
            }
        };

        Map<String, String> params = new HashMap<>();
        // The device id is sent only when one is stored, so the form never carries an empty
        // deviceUniqueId.
        if (sessionData.get(Session.USER_DEVICE_UUID) != null)
            params.put("deviceUniqueId", sessionData.get(Session.USER_DEVICE_UUID));

        // Both credentials null selects the client-credentials grant; if only one is null the
        // password grant is still used, with that value passed on as null.
        if ((userName == null) && (password == null)) {
            params.put("grant_type", "client_credentials");
        } else {
            params.put("grant_type", "password");
            params.put("username", userName);
            params.put("password", password);
        }

        // The parameters go out as an encoded form body rather than JSON.
        String formBody = NetworkUtils.encodeParams(params);

        // The wrapper, not the caller's callback, goes to EZRestClient; passing callback here
        // would skip storing the tokens.
        EZRestClient task = new EZRestClient(response, sessionData, "POST", "Token", formBody, "AUTHENTICATION_BASIC");
        task.execute();
    }

    public static void sendMerchantRequest(EZClientResult callback, final SessionData sessionData) {
        //  Request Merchants
        String urlName = "api/v1/Merchant";
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    public static void sendMerchantSettingsRequest(EZClientResult callback, final SessionData sessionData, String merchantId) {
        // The path for the given merchant id is built by NetworkConstants.
        String urlName = NetworkConstants.API_MERCHANT_SETTINGS(merchantId);
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    public static void sendMerchantsSalesLocationTerminalIdMerchantIdRequest(EZClientResult callback, final SessionData sessionData, String merchantId, String terminalId) {
        // Both ids are appended to the query as given; a null id becomes the text null.
        String urlName = "api/v1/Merchant/SalesLocation/Terminal/?id=" + terminalId + "&merchantId=" + merchantId;
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    public static void sendMerchantsSalesLocationTerminalRequest(EZClientResult callback, final SessionData sessionData) {
        String urlName = "api/v1/Merchant/SalesLocation/Terminal/";
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Cancels by PUT with only the transaction id in the body.
     */
    public static void sendMobileTransactionCancelationRequest(EZClientResult callback, final SessionData sessionData, String transactionId) {
        JSONObject transaction = new JSONObject();
        try {
            transaction.put("TransactionId", transactionId);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }
        EZRestClient task = new EZRestClient(callback, sessionData, "PUT", "api/v1/TransactionCancel", transaction.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * PaymentType 0 request: amounts go out as JSON numbers via jsonAmount, extra and bonus are
     * fixed at 0.00, the order number is nested under ExtraInformation as UserReference, and the
     * at argument becomes ChargeIdentity with type 0.
     */
    public static void sendMobileTransactionRequest(EZClientResult callback, final SessionData sessionData, String transactionID, String orderNumber, String baseAmount, String surchargeAmount, String totalAmount, String at) {
        String postURLString = "api/v1/transactionrequest/";
        //  BaseAmount
        String baseAmountStr = baseAmount;
        //  SurchargeAmount
        String surchargeAmountStr = surchargeAmount;
        //  ExtraAmount
        String extraAmountStr = "0.00";

        //  BonusAmount
        String bonusAmountStr = "0.00";
        //  Total Amount
        String totalAmountStr = totalAmount;

        JSONObject mobileTransaction = new JSONObject();
        try {
            // A non-numeric amount makes jsonAmount throw NumberFormatException, caught below, so
            // no later fields are set; for example baseAmount abc leaves the object empty and {}
            // is still posted.
            mobileTransaction.put("BaseAmount", jsonAmount(baseAmountStr));
            mobileTransaction.put("ExtraAmount", jsonAmount(extraAmountStr));
            mobileTransaction.put("SurchargeAmount", jsonAmount(surchargeAmountStr));
            mobileTransaction.put("BonusAmount", jsonAmount(bonusAmountStr));
            mobileTransaction.put("TotalAmount", jsonAmount(totalAmountStr));
            // CURRENCY is taken from the session, not from an argument.
            mobileTransaction.put("CurrencySymbol", sessionData.get(Session.CURRENCY));
            mobileTransaction.put("ChargeIdentity", at);
            mobileTransaction.put("ChargeIdentityType", 0);
            JSONObject extraInformation = new JSONObject();
            extraInformation.put("UserReference", orderNumber);
            mobileTransaction.put("ExtraInformation", extraInformation);
            mobileTransaction.put("PaymentType", 0);
            mobileTransaction.put("TransactionId", transactionID);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }
        String postString = mobileTransaction.toString();

        EZRestClient task = new EZRestClient(callback, sessionData, "POST", postURLString, postString, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * The body holds only the email address; the transaction id goes into the v2 resend path.
     */
    public static void sendResendMobileTransactionEmailReceipt(EZClientResult callback, final SessionData sessionData, String transactionId, String emailAddress) {
        //  Send email request
        JSONObject emailPostObject = new JSONObject();
        try {
            emailPostObject.put("email", emailAddress);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }
        String urlName = NetworkConstants.API_V2_RESEND_EMAIL_RECEIPT(transactionId);
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", urlName, emailPostObject.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    public static void sendResetPassword(EZClientResult callback, final SessionData sessionData, String userName) {
        JSONObject resetPassword = new JSONObject();

        try {
            // The user name is sent under the EmailId key.
            resetPassword.put("EmailId", userName);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
            // Here a JSON error ends the method without sending, unlike the other builders.
            return;
        }
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v1/Login/ForgotPassword/", resetPassword.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Sends the reset token with the user name and both new password fields, all as given.
     */
    public static void sendResetPasswordConfirm(EZClientResult callback, final SessionData sessionData, String userName, String resetPasswordToken, String newPassword, String confirmPassword) {
        JSONObject resetPassword = new JSONObject();

        try {
            resetPassword.put("UserName", userName);
            resetPassword.put("ResetPasswordToken", resetPasswordToken);
            resetPassword.put("NewPassword", newPassword);
            resetPassword.put("ConfirmPassword", confirmPassword);
        } catch (JSONException | NumberFormatException e) {
            EZLog.w(TAG, e.toString());
        }
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "api/v1/Login/ResetPasswordUsingToken", resetPassword.toString(), "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Null date bounds are left out rather than sent empty; for example page 2, pageSize 20 and no
     * dates give only the page and pageSize parameters.
     */
    public static void sendTransactionPageRequest(EZClientResult callback, final SessionData sessionData, int page, int pageSize, String initiatedFrom, String initiatedTo) {
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("page", String.valueOf(page));
        urlParams.put("pageSize", String.valueOf(pageSize));
        if (initiatedFrom != null)
            urlParams.put("initiatedFrom", initiatedFrom);
        if (initiatedTo != null)
            urlParams.put("initiatedTo", initiatedTo);
        String urlParamsString = NetworkUtils.formatWebAddressParams(urlParams);
        // NetworkUtils builds the query suffix, which is appended directly to the path.
        String urlName = "api/v1/TransactionPaged" + urlParamsString;
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Exchanges the stored REFRESH_TOKEN for new tokens at the Token path with basic
     * authentication; unlike sendLoginRequest it passes the callback directly, so nothing here
     * stores the returned tokens.
     */
    public static void sendUpdateTokenRequest(EZClientResult callback, final SessionData sessionData) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        // If no refresh token is stored, a null value is placed in the parameter map.
        params.put("refresh_token", sessionData.get(Session.REFRESH_TOKEN));
        if (sessionData.get(Session.USER_DEVICE_UUID) != null)
            params.put("deviceUniqueId", sessionData.get(Session.USER_DEVICE_UUID));
        String formBody = NetworkUtils.encodeParams(params);
        EZRestClient task = new EZRestClient(callback, sessionData, "POST", "Token", formBody, "AUTHENTICATION_BASIC");
        task.execute();
    }

    /**
     * Same parameters and null handling as sendTransactionPageRequest, sent to the v2 Transaction
     * path instead.
     */
    public static void sendV2TransactionHistoryRequest(EZClientResult callback, final SessionData sessionData, int page, int pageSize, String initiatedFrom, String initiatedTo) {
        //  Request Transaction History
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("page", String.valueOf(page));
        urlParams.put("pageSize", String.valueOf(pageSize));
        if (initiatedFrom != null)
            urlParams.put("initiatedFrom", initiatedFrom);
        if (initiatedTo != null)
            urlParams.put("initiatedTo", initiatedTo);
        String urlParamsString = NetworkUtils.formatWebAddressParams(urlParams);
        String urlName = "api/v2/Transaction" + urlParamsString;
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    public static void v2sendMerchantClientInfoRequest(EZClientResult callback, final SessionData sessionData) {
        //  Request Merchant Client Info
        String urlName = "api/v2/MerchantClient/Info";
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

    /**
     * Converts an amount string to a BigDecimal so it serializes as a JSON number; null becomes
     * JSONObject.NULL, which keeps the key with a null value instead of dropping it. Surrounding
     * spaces are trimmed, so " 12.50 " becomes 12.50; other non-numeric text throws
     * NumberFormatException.
     */
    private static Object jsonAmount(String amount) {
        return (amount == null) ? JSONObject.NULL : new BigDecimal(amount.trim());
    }

    /**
     * Fetches merchant info on the v2 path with no parameters or body.
     */
    public static void v2sendMerchantInfoRequest(EZClientResult callback, final SessionData sessionData) {
        //  Request Merchant Info
        String urlName = "api/v2/Merchant/Info";
        EZRestClient task = new EZRestClient(callback, sessionData, "GET", urlName, null, "AUTHENTICATION_BEARER");
        task.execute();
    }

}
