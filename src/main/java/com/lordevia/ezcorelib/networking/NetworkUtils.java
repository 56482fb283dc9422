package com.lordevia.ezcorelib.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.model.SessionData;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class NetworkUtils {


    /**
     * Constructs web address params String from parameters Map
     * @param params - Map of web address parameters
     * @return parameters as String
     */
    public static String formatWebAddressParams(Map<String, String> params){
        // Always starts with "?", so an empty map gives "?" alone.
        StringBuilder paramString = new StringBuilder();
        paramString.append("?");
        paramString.append(encodeParams(params));
        return paramString.toString();
    }

    /**
     * Encodes parameters from Map
     * @param params - Map of parameters to encode
     * @return encoded parameters as String
     */
    public static String encodeParams(Map<String, String> params){
        StringBuilder paramString = new StringBuilder();
        boolean firstCycle = true;
        // Parameter order follows the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()){
            // The separator is added before the null check, so a null value leaves an empty slot,
            // e.g. a=1, b=null, c=2 gives "a=1&&c=2".
            if (firstCycle) {
                firstCycle = false;
            }else {
                paramString.append("&");
            }

            try {
                if (param.getValue() != null) {
                    // Form encoding: a space becomes "+".
                    paramString.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    paramString.append("=");
                    paramString.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                EZLog.d("Error:" + e.toString());
            }
        }
        return paramString.toString();
    }

    /**
     * Creates Headers parameters map for authentication
     * @param authentication - EZRestClient.AUTHENTICATION_BASIC  or EZRestClient.AUTHENTICATION_BEARER
     * @param data - session data holding the credentials
     * @return Headers parameters as Map
     */
    public static Map<String, String> formatAuthenticationProperties(String authentication, SessionData data){
        Map<String, String> properties = new HashMap<>();

        String authorization = null;
        // A null or unknown type stores a null header value, which sendRequest skips, so no
        // Authorization header is sent.
        if (EZRestClient.AUTHENTICATION_BASIC.equals(authentication)){
            authorization = "Basic " + base64ClientIDandSecret(data.get("CLIENT_ID"), data.get("CLIENT_SECRET"));
        } else if (EZRestClient.AUTHENTICATION_BEARER.equals(authentication)){
            // A missing ACCESS_TOKEN gives "Bearer null" through string concatenation.
            authorization = "Bearer " + data.get("ACCESS_TOKEN");
        }

        properties.put("Authorization", authorization);

        return properties;
    }

    /**
     * Check network connectivity
     * @param ctx
     * @return true if network is available and false if not
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Converts Stream to String
     * @param is - Input Stream
     * @return result as String
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null) return null;
        // "\\A" matches only at the start of input, so the whole stream comes back as one token;
        // an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Encode string to UTF-8
     * @param string as String
     * @return encoded string as String
     */
    public static String utf8encode(String string){
        // If encoding fails, the input is returned unchanged.
        String s = string;
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            EZLog.w(e.toString());
        }
        return s;
    }

    /**
     * Construct client id and client secret to base64
     * @param clientID -	Client ID
     * @param clientSecret - Client Secret
     * @return result as String
     */
    public static String base64ClientIDandSecret(String clientID, String clientSecret) {
        String clientCodeCred = clientID + ":" + clientSecret;
        // NO_WRAP keeps the result on one line, as a header value needs. A null id or secret
        // becomes the text "null".
        return Base64.encodeToString(clientCodeCred.getBytes(), Base64.NO_WRAP);
    }

}
