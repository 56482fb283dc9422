/*
 * Turns a URL string and credentials into an HTTPS connection with Basic authentication, and
 * remembers across all instances the last user, password and status code that subclasses report.
 * openConnection consults that shared state so that credentials last answered with 401 are not
 * sent again, and subclasses call setLastResponse after each request to update it.
 */
package com.cybevel.config;

import android.util.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import com.td.taxi.DebugLog;

public class XmlFeedParser {

    private final static String logTag = "XMLParser";

    protected URL feedUrl;
    protected String user;
    protected String password;

    /**
     * Shared by every instance; lastResponseCode starts at -1, so the first request is allowed.
     */
    private static String lastUser = "";
    private static String lastPassword = "";
    private static int lastResponseCode = -1;

    /**
     * If the URL is malformed, feedUrl, user and password all stay null; openConnection then meets
     * a NullPointerException on feedUrl, logs it in the generic catch and returns null.
     */
    protected XmlFeedParser(String feedUrl, String user, String password) {
        try {
            this.feedUrl = new URL(feedUrl);
            this.user = user;
            this.password = password;
        } catch (MalformedURLException e) {
            DebugLog.error(logTag, "MalformedURLException - feedUrl=" + feedUrl + " e=" + e.getMessage());
        }
    }

    public static void setLastResponse(String user, String password, int response) {
        // -1 marks a request that produced no status and is ignored, so it cannot erase a
        // remembered 401.
        if(response != -1) {
            DebugLog.debug(logTag, "set_last_response() " + user + " " + response);

            lastUser = user;
            lastPassword = password;
            lastResponseCode = response;
        }
    }

    // Skips the query when the same credentials were last rejected with 401
    private boolean isQueryAllowed() {
        boolean result;
        result = true;
        if (lastResponseCode == 401 && lastUser.equals(user) && lastPassword.equals(password)) {
            result = false;
            DebugLog.debug(logTag, "isQueryAllowed()=" + false);
        }
        return result;
    }

    protected HttpsURLConnection openConnection() {
        String authHeader;
        HttpsURLConnection result;
        result = null;
        if (isQueryAllowed()) {
            try {
                result = (HttpsURLConnection) feedUrl.openConnection();

                // Headers are set only when credentials exist, and they must be set before the
                // getResponseCode call below, which sends the request.
                if(user != null || password != null) {
                    authHeader = Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);

                    result.setRequestMethod("GET");
                    result.setRequestProperty("Authorization", "Basic " + authHeader);
                    result.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
                }

                if(result != null) {
                    // Calling getResponseCode here sends the request, so the subclass receives a
                    // connection that has already been answered.
                    DebugLog.debug(logTag, "getHttpsURLConnection() Url=" + feedUrl + " code=" + result.getResponseCode() + " - " + result.getResponseMessage());
                }

            } catch (IOException e) {
                DebugLog.error(logTag, "getHttpsURLConnection() Url=" + feedUrl + " IOException=" + e.getMessage());
            }
            catch (Exception e) {
                DebugLog.error(logTag, "getHttpsURLConnection() Url=" + feedUrl + " Exception=" + e.getMessage());
            }
        }
        return result;
    }

}
