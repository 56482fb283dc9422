/*
 * Sends one HTTPS request to the session's server and reports a single outcome to the caller's
 * EZClientResult, recovering from common failures on the way. A 401 starts a token refresh through
 * APICallFactory, and a 400 from that refresh asks the static SessionTimeOutCallbacks for a
 * password and logs in again. A 500 or SSL failure resends the request. Each resend builds a fresh
 * client from the stored original arguments, and the attempt count passes between these instances
 * in SessionData under RESENDING_MSG_COUNT, so clients sharing one SessionData share one counter.
 */
package com.lordevia.ezcorelib.networking;

import android.app.Activity;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.model.SessionData;

import org.json.JSONException;
import org.json.JSONObject;

public class EZRestClient extends RestClient {

    /**
     * Compared by equals in NetworkUtils.formatAuthenticationProperties; any other value leaves
     * the Authorization header null, which RestClient then skips.
     */
    public static final String AUTHENTICATION_BEARER = "AUTHENTICATION_BEARER";
    public static final String AUTHENTICATION_BASIC = "AUTHENTICATION_BASIC";

    public static final int CODE_SUCCESS = 200;
    private static final int CODE_SERVER_ERROR = 500;
    private static final int CODE_EXPIRED_TOKEN = 401;
    private static final int CODE_EXPIRED_REFRESH_TOKEN = 400;

    /**
     * Limits resending message when Server internal error or SSLException occurs
     */
    private static final int MAX_RESEND_COUNT = 3;

    /**
     * Static, so one handler serves every client; while it is null, a rejected refresh token ends
     * with onNoResponse instead of a password prompt.
     */
    private static SessionTimeOutCallbacks sTimeOutCallback;

    private EZClientResult mCallback;
    private SessionData mSessionData ;

    /**
     * Kept so a resend can rebuild the request: the URL without the SERVER_URL prefix and the
     * authentication as its type, so the rebuilt headers read the access token current at that
     * moment.
     */
    private String mOriginalAuthentication;
    private String mOriginalRequest;
    private String mOriginalUrl;
    private String mOriginalParams;

    private int mResendingCount;

    public EZRestClient(EZClientResult callback, SessionData sessionData, String requestType,String urlLink, String params, String authentication){

        // The relative urlLink is joined directly to SERVER_URL, so one of the two must supply the
        // separating slash.
        super(requestType, sessionData.get("SERVER_URL") + urlLink, params, NetworkUtils.formatAuthenticationProperties(authentication, sessionData));
        this.mCallback = callback;
        this.mSessionData = sessionData;
        this.mOriginalAuthentication = authentication;
        this.mOriginalParams = params;
        this.mOriginalRequest = requestType;
        this.mOriginalUrl = urlLink;
        this.mResendingCount = getResendingCount();
    }

    public static void setSessionTimeOutCallback(SessionTimeOutCallbacks callback){
        sTimeOutCallback = callback;
    }

    public static void setCurrentActivity(Activity activity) {
        if (sTimeOutCallback != null)
            sTimeOutCallback.setCurrentActivity(activity);
    }

    public static void clearCurrentActivity() {
        if (sTimeOutCallback != null)
            sTimeOutCallback.clearCurrentActivity();
    }

    @Override
    void onResult(final HttpResult result) {

        //Refresh invalid access token
        if(result.code == CODE_EXPIRED_TOKEN){
            // Refreshes and resends share one counter, so a chain starting at 0 gets at most three
            // of them in total; at count 3, 3 > 3 is false and the caller gets onNoResponse.
            if (MAX_RESEND_COUNT > mResendingCount) {
                increaseResendingCount();
                updateAccessToken();
            }else {
                stopWithError();
            }
            return;
        }

        if (result.timeout){
            stopWithError();
            return;
        }

        // Only these two failures are resent unchanged; every other status, including other 4xx
        // and 5xx codes, reaches the caller as a normal response.
        if (result.sslException || (result.code == CODE_SERVER_ERROR)){
            if (MAX_RESEND_COUNT > mResendingCount) {
                increaseResendingCount();
                launchOriginalRequest();
            }else {
                stopWithError();
            }
            return;
        }

        if (mCallback != null){
            clearResendCount();
            mCallback.onResponse(result.code, result.data);
        }
    }

    private void launchOriginalRequest(){
        // A new instance each time, because an AsyncTask executes only once. The count is stored
        // again first, since the token refresh or login request in between clears it.
        mSessionData.put("RESENDING_MSG_COUNT", String.valueOf(mResendingCount));
        new EZRestClient(mCallback, mSessionData, mOriginalRequest, mOriginalUrl, mOriginalParams, mOriginalAuthentication).execute();
    }

    /**
     * Every failure path ends here; clearing the counter lets the next unrelated request on this
     * SessionData start at zero.
     */
    private void stopWithError(){
        EZLog.d("Network TimeOut or no response");
        clearResendCount();
        if (mCallback != null){
            mCallback.onNoResponse();
        }
    }

    private void clearResendCount(){
        mSessionData.put("RESENDING_MSG_COUNT", null);
    }

    /**
     * Null or non-numeric text counts as 0, and the normalised value is written back; a stored "2"
     * yields 2, leaving one more attempt before the limit.
     */
    private int getResendingCount(){
        int resendingCount = 0;

        String count = mSessionData.get("RESENDING_MSG_COUNT");
        try {
            resendingCount = Integer.valueOf(count);
        }catch (NumberFormatException | NullPointerException ex){
            //Missing or invalid count starts from zero
        }

        mSessionData.put("RESENDING_MSG_COUNT", String.valueOf(resendingCount));
        EZLog.d("Resending count: " + resendingCount);
        return resendingCount;
    }

    private void increaseResendingCount(){
        mSessionData.put("RESENDING_MSG_COUNT", String.valueOf(++mResendingCount));
    }

    private void updateAccessToken(){
        EZLog.d("Access token expired");
        APICallFactory.sendUpdateTokenRequest(mOnAccessTokenUpdateResponse, mSessionData);
    }

    /**
     * Handles the refresh started by updateAccessToken: 400 means the refresh token itself was
     * rejected, 200 carries the new token pair, and anything else ends the chain.
     */
    EZClientResult mOnAccessTokenUpdateResponse = new EZClientResult() {
        @Override
        public void onResponse(int code, String data) {

            //Refresh token expired
            if(code == CODE_EXPIRED_REFRESH_TOKEN){
                promptForPassword();
                return;
            }
            if (code == CODE_SUCCESS) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    // A missing key throws JSONException and ends the chain instead of resending;
                    // the stored ACCESS_TOKEN is what the rebuilt client's header reads.
                    mSessionData.put("ACCESS_TOKEN", jObj.get("access_token").toString());
                    mSessionData.put("REFRESH_TOKEN", jObj.get("refresh_token").toString());
                }catch (JSONException exception){
                    stopWithError();
                    return;
                }

                launchOriginalRequest();
                return;
            }
            stopWithError();
        }
        @Override
        public void onNoResponse() {
            stopWithError();
        }
    };

    /**
     * Without the static handler or LOGIN_USER_NAME the caller gets onNoResponse; otherwise the
     * request waits until the handler answers.
     */
    private void promptForPassword(){
        EZLog.d("Prompt for password required");
        if (sTimeOutCallback == null){
            EZLog.d("Can't show password prompt. Callback is not defined");
            stopWithError();
            return;
        }

        final String userName = mSessionData.get("LOGIN_USER_NAME");
        if (userName == null){
            EZLog.d("Can't show password prompt. Active user name is not known");
            stopWithError();
            return;
        }

        sTimeOutCallback.onSessionTimeOut(userName, new SessionTimeOutHandlerCallbacks() {
            @Override
            public void onSuccess(String password) {
                relogin(userName, password);
            }

            @Override
            public void onCanceled() {
                stopWithError();
            }
        });
    }

    /**
     * A 200 resends the original request; any other code prompts again, so prompting repeats until
     * a login succeeds, the user cancels or no response comes.
     */
    EZClientResult mOnReloginResponse = new EZClientResult() {
        @Override
        public void onResponse(int code, String data) {

            if(code == CODE_SUCCESS){
                launchOriginalRequest();
                return;
            }

            promptForPassword();
        }

        @Override
        public void onNoResponse() {
            stopWithError();
        }
    };

    private void relogin(String userName, String password){
        APICallFactory.sendLoginRequest(mOnReloginResponse, mSessionData, userName, password);
    }

    /**
     * The interface for handle session time out
     */
    public interface SessionTimeOutCallbacks {
        /**
         * Called when the access token can't be refreshed and the user password is required
         * @param userName Current logged in user name
         */
        void onSessionTimeOut(String userName, SessionTimeOutHandlerCallbacks sessionTimeOutHandlerCallbacks);

        /**
         * Called whe Activity connected with this proxy, becomes not visible
         */
        void clearCurrentActivity();

        /**
         * Called whe Activity connected with this proxy, becomes visible.
         * @param activity is instance of Activity connected with this proxy
         */
        void setCurrentActivity(Activity activity);
    }


    /**
     * The waiting request goes on only when the handler calls one of these methods.
     */
    public interface SessionTimeOutHandlerCallbacks {
        /**
         * Called when user submitted new password
         * @param password entered new password
         */
        void onSuccess(String password);

        /**
         * Called when user cancelled enter the password
         */
        void onCanceled();
    }
}
