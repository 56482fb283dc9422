/*
 * Runs a two-step authentication in which run sends a login request, and on HTTP 200 the login
 * callback sends a merchant client info request. The JSON reply to that request fills the
 * merchant, terminal, profile token, application id and markup fields. Every path ends in exactly
 * one callback, onError with a code or onSuccess with the collected values. Each such ending also
 * clears the static running flag that run raised. Control moves through the two EZClientResult
 * fields as network callbacks, not by returning from run.
 */
package com.lordevia.ezcorelib.async;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.model.SessionData;
import com.lordevia.ezcorelib.networking.APICallFactory;
import com.lordevia.ezcorelib.networking.EZClientResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CNPAuthenticationThread implements Runnable {

    private SessionData mSessionData;
    private CNPAuthenticationCallback mCallback;

    private String mTerminalId;
    private String mMerchantId;

    /**
     * Markups start at 0 but onSuccess never sees these defaults, because a reply that fails to
     * parse ends with onError instead.
     */
    private double mMarkupAmount = 0;
    private double mMarkupPercents = 0;

    /**
     * Filled from TerminalData entries and left null if the reply has no entry with the matching
     * Key; that null is then passed to onSuccess.
     */
    private String mProfileToken;
    private String mApplicationId;

    public CNPAuthenticationThread(SessionData aSessionData, CNPAuthenticationCallback aCallback) {
        mSessionData = aSessionData;
        mCallback = aCallback;
    }

    public interface CNPAuthenticationCallback {

        public void onError(final int aErrorCode);

        public void onSuccess(String aProfileToken, String aApplicationId, String aMerchantId, String aTerminalId, double aMarkupPercents, double aMarkupAmount);
    }

    /**
     * Static, so one flag is shared by every instance: run sets it to true, both stop methods set
     * it back to false, and isRunning reports it.
     */
    public static boolean sIsRunning = false;

    public static boolean isRunning() {
        return sIsRunning;
    }

    private void login() {
        // Passes null for the two trailing arguments, where PosSdkAuthentication passes its login
        // and password.
        APICallFactory.sendLoginRequest(loginresult, mSessionData, null, null);
    }

    private void onNetworkError() {
        EZLog.d("TimeOut");
        stopAuthenticationWithError(202);
    }

    /**
     * Every failure path funnels here, so the flag is cleared before the callback is told; with a
     * null callback the run just ends silently.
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
            mCallback.onSuccess(mProfileToken, mApplicationId, mMerchantId, mTerminalId, mMarkupPercents, mMarkupAmount);
    }

    EZClientResult loginresult = new EZClientResult() {

        @Override
        public void onNoResponse() {
            onNetworkError();
        }

        @Override
        public void onResponse(int aStatusCode, String aResponse) {
            // Any status other than 200 ends with code 203; only a 200 moves on to the merchant
            // client info request with the same SessionData.
            if (aStatusCode != HttpURLConnection.HTTP_OK) {
                stopAuthenticationWithError(203);
            } else {
                APICallFactory.v2sendMerchantClientInfoRequest(mMerchantsInfoEvent, mSessionData);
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
                // A non-200 status on this second request ends with error code 200.
                stopAuthenticationWithError(200);
            } else {
                try {
                    // getJSONObject, getString, getJSONArray and getDouble throw JSONException
                    // when a key is missing or holds the wrong type, so any gap in Merchant,
                    // Terminal, TerminalData or Settings lands in the catch with code 204.
                    JSONObject infos = new JSONObject(aResponse);

                    JSONObject merchantsJSONObject = infos.getJSONObject("Merchant");
                    mMerchantId = merchantsJSONObject.getString("PublicId");

                    JSONObject terminalJSONObject = infos.getJSONObject("Terminal");
                    mTerminalId = terminalJSONObject.getString("PublicId");

                    JSONArray terminalDataJSONArray = terminalJSONObject.getJSONArray("TerminalData");
                    // Entries with other keys are ignored and a repeated key keeps its later
                    // value; an entry without a Key fails the whole parse.
                    for (int i = 0; i < terminalDataJSONArray.length(); i++) {
                        JSONObject terminalDataJSONObject = terminalDataJSONArray.getJSONObject(i);
                        String key = terminalDataJSONObject.getString("Key");
                        if ("ProfileToken".equals(key))
                            mProfileToken = terminalDataJSONObject.getString("Value");
                        else if ("ApplicationIdentifier".equals(key))
                            mApplicationId = terminalDataJSONObject.getString("Value");
                    }

                    JSONObject settingsJSONObject = infos.getJSONObject("Settings");
                    mMarkupPercents = settingsJSONObject.getDouble("MarkupPercent");
                    mMarkupAmount = settingsJSONObject.getDouble("MarkupAmount");

                    EZLog.d("V2 info:" + mMarkupPercents + " - " + mMarkupAmount);

                } catch (JSONException e) {
                    e.printStackTrace();
                    stopAuthenticationWithError(204);
                    // Returning here keeps stopAuthenticationWithSuccess from running after an
                    // error has already been reported.
                    return;
                }
                stopAuthenticationWithSuccess();
            }
        }
    };

    @Override
    public void run() {
        // The flag is raised before the request is sent, so isRunning stays true across the whole
        // chain until a stop method clears it.
        sIsRunning = true;
        login();
    }

}
