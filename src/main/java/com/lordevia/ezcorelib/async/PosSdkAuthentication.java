/*
 * Authenticates a third-party POS client. The constructor converts the server URL, and run raises
 * a static running flag and calls login. login stores the server URL, client id and client secret
 * in SessionData and then sends a login request with the given credentials. On HTTP 200 the login
 * callback requests merchant info, and the JSON reply fills the terminal, merchant, markup,
 * currency and tips fields. Each path ends in one stop method that clears the flag and calls
 * onError with a code or onSuccess with those fields.
 */
package com.lordevia.ezcorelib.async;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.model.SessionData;
import com.lordevia.ezcorelib.networking.APICallFactory;
import com.lordevia.ezcorelib.networking.EZClientResult;
import com.lordevia.ezcorelib.networking.NetworkConstants;
import com.lordevia.ezcorelib.utils.JsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class PosSdkAuthentication implements Runnable {

    private SessionData mSessionData;
    private String mLogin;
    private String mPassword;
    private String mClientID;
    private String mClientSecret;
    private String mServerUrl;
    private PosSdkAuthenticationCallback mCallback;

    // results
    String mTerminalId;

    /**
     * Both values come from TerminalData entries and stay null if the reply lacks them; that null
     * is then passed to onSuccess.
     */
    String mTerminalMerchantId;
    String mTerminalSecret;
    String mMerchantId;
    String mSalesLocationId;

    double mMarkupPercents;
    double mMarkupAmount;

    String mCurrency;
    /**
     * Written only by a parse that completes, so a failed reply never reports the false default
     * through onSuccess.
     */
    boolean mTipsEnabled;


    public PosSdkAuthentication(
            final SessionData aSessionData,
            final String aLogin,
            final String aPassword,
            final String aServerUrl,
            final String aClientID,
            final String aClientSecret,
            final PosSdkAuthenticationCallback aCallback) {

        mSessionData = aSessionData;
        mLogin = aLogin;
        mPassword = aPassword;
        // The URL is converted once, here, and login later writes this converted value to
        // SessionData as SERVER_URL.
        mServerUrl = NetworkConstants.getAppropriateUrlFor3rdPartyApp(aServerUrl);

        mClientID = aClientID;
        mClientSecret = aClientSecret;
        mCallback = aCallback;
    }

    public interface PosSdkAuthenticationCallback {

        public void onError(final int aErrorCode);

        public void onSuccess(String terminalMerchantId, String terminalSecret, String mMerchantId, String terminalId,
                              String salesLocationId, String currency, double aMarkupPercents, double aMarkupAmount,
                              boolean aTipsServiceEnabled);
    }

    /**
     * Package-private and static, so all instances share one flag; run sets it and both stop
     * methods clear it.
     */
    static boolean sIsRunning = false;

    public static boolean isRunning() {
        return sIsRunning;
    }

    private void login() {
        // A null SessionData ends with error code 141 before any request is sent, and the stop
        // method clears the flag that run has already raised.
        if (mSessionData == null)
            stopAuthenticationWithError(141);
        else {
            // These three entries are written before the login request, which is handed the same
            // SessionData.
            mSessionData.put("SERVER_URL", mServerUrl);
            mSessionData.put("CLIENT_ID", mClientID);
            mSessionData.put("CLIENT_SECRET", mClientSecret);
            APICallFactory.sendLoginRequest(loginresult, mSessionData, mLogin, mPassword);
        }
    }

    private void onNetworkError() {
        EZLog.d("TimeOut");
        stopAuthenticationWithError(202);
    }

    /**
     * Error codes by path: 141 no session, 202 no response to either request, 203 login status not
     * 200, 200 merchant info status not 200, 204 merchant info parse failure.
     */
    private void stopAuthenticationWithError(int aErrorCode) {
        EZLog.d("stopAuthenticationWithError");
        sIsRunning = false;
        if (mCallback != null)
            mCallback.onError(aErrorCode);
    }

    private void stopAuthenticationWithSuccess() {
        EZLog.d("stopAuthenticationWithSuccess");
        sIsRunning = false;
        if (mCallback != null)
            mCallback.onSuccess(mTerminalMerchantId, mTerminalSecret, mMerchantId, mTerminalId, mSalesLocationId,
                    mCurrency, mMarkupPercents, mMarkupAmount, mTipsEnabled);
    }

    EZClientResult loginresult = new EZClientResult() {

        @Override
        public void onNoResponse() {
            onNetworkError();
        }

        @Override
        public void onResponse(int aStatusCode, String aResponse) {
            if (aStatusCode != HttpURLConnection.HTTP_OK) {
                stopAuthenticationWithError(203);
            } else {
                // Only a 200 login reaches this point; the merchant info reply is handled by
                // mMerchantsInfoEvent.
                APICallFactory.v2sendMerchantInfoRequest(mMerchantsInfoEvent, mSessionData);
            }
        }
    };

    EZClientResult mMerchantsInfoEvent = new EZClientResult() {

        @Override
        public void onNoResponse() {
            onNetworkError();
        }

        @Override
        public void onResponse(int aStatusCode, String aResponse) {
            if (aStatusCode != HttpURLConnection.HTTP_OK) {
                stopAuthenticationWithError(200);
            } else {
                try {
                    // Any missing key or wrongly typed value throws JSONException and ends with
                    // 204; fields set before the failure keep their values but are never reported.
                    JSONObject infos = new JSONObject(aResponse);

                    JSONObject terminalJSONObject = infos.getJSONObject("Terminal");
                    mTerminalId = terminalJSONObject.getString("PublicId");
                    mSalesLocationId = terminalJSONObject.getString("SalesLocationId");

                    JSONArray terminalDataJSONArray = terminalJSONObject.getJSONArray("TerminalData");
                    // Only MerchantIdentifier and MerchantSecret are kept; a repeated key keeps
                    // its later value, and an entry without a Key fails the parse.
                    for (int i = 0; i < terminalDataJSONArray.length(); i++) {
                        JSONObject terminalDataJSONObject = terminalDataJSONArray.getJSONObject(i);
                        String key = terminalDataJSONObject.getString("Key");

                        if ("MerchantIdentifier".equals(key))
                            mTerminalMerchantId = terminalDataJSONObject.getString("Value");
                        else if ("MerchantSecret".equals(key))
                            mTerminalSecret = terminalDataJSONObject.getString("Value");
                    }

                    JSONObject merchantsJSONObject = infos.getJSONObject("Merchant");
                    mMerchantId = merchantsJSONObject.getString("PublicId");

                    JSONObject settingsJSONObject = infos.getJSONObject("Settings");
                    mMarkupPercents = settingsJSONObject.getDouble("MarkupPercent");
                    mMarkupAmount = settingsJSONObject.getDouble("MarkupAmount");
                    mTipsEnabled = JsonReader.getBoolean(settingsJSONObject, "EzPosCardPaymentsTipsAllowed");

                    JSONObject defaultCurrencyJsonObject = settingsJSONObject.getJSONObject("DefaultCurrency");
                    mCurrency = defaultCurrencyJsonObject.getString("Symbol");

                } catch (JSONException e) {
                    EZLog.d("mMerchantsInfoEvent" + e.toString());
                    stopAuthenticationWithError(204);
                    // Returning here keeps stopAuthenticationWithSuccess from running after the
                    // error callback.
                    return;
                }
                stopAuthenticationWithSuccess();
            }
        }
    };

    @Override
    public void run() {
        // The flag is raised before login, so it also covers the null-session check, whose error
        // path clears it again.
        sIsRunning = true;
        login();
    }

}
