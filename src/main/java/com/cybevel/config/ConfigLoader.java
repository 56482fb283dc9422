/*
 * Builds a web-service URL through TDActivity.buildApiUrl and turns it into a ServerConfig by
 * constructing a SmartTdConfigParser from the URL, s and s2. fetchConfig and fetchConfigWithRi
 * target the SmartTDConfig service. fetchBluetoothConfig queries SmartTDBluetooth with
 * TDActivity's key value and name, then reshapes the answer into a SessionInfo.
 */
package com.cybevel.config;

import com.td.taxi.DebugLog;

import ifac.td.taxi.view.activity.TDActivity;

public class ConfigLoader
{
    private static String logTag;
    
    public static ServerConfig fetchConfigWithRi(final String s, final String s2, final String s3) {
        // s3 becomes the query "ri=" + s3, for example "ri=4".
        return requestConfig(s, s2, "SmartTDConfig", "ri=" + s3);
    }
    
    public static ServerConfig fetchConfig(final String s, final String s2) {
        return requestConfig(s, s2, "SmartTDConfig", null);
    }
    
    public static ServerConfig requestConfig(final String s, final String s2, final String json, final String s3) {
        Object o = null;
        final String buildApiUrl = TDActivity.buildApiUrl(s, json, s3);
        // A null or empty URL skips the parser, so callers get null.
        if (buildApiUrl != null && buildApiUrl.length() > 0) {
            DebugLog.debug(ConfigLoader.logTag, "consultaWebService " + buildApiUrl + " usr=" + s);
            o = new SmartTdConfigParser(buildApiUrl, s, s2);
        }
        return (ServerConfig)o;
    }
    
    public static SessionInfo fetchBluetoothConfig(final String sn, final String strs, final String s) {
        KeyValue credentials = null;
        final ServerConfig requestConfig = requestConfig(TDActivity.getKeyValue(), TDActivity.getKeyName(), "SmartTDBluetooth", "ri=" + s + "&sn=" + sn + "&mac=" + strs);
        if (requestConfig != null) {
            credentials = requestConfig.getCredentials();
        }
        SessionInfo sessionInfo = null;
        if (credentials != null) {
            sessionInfo = requestConfig.getBluetoothDevice();
            // Only a credential name of "0" keeps the device's second value; any other name blanks
            // it.
            if (!credentials.getName().equals("0")) {
                sessionInfo.setSecond("");
            }
            sessionInfo.setHandler(credentials);
            sessionInfo.setFirst(sn);
        }
        return sessionInfo;
    }
    
    static {
        ConfigLoader.logTag = "XMLParser3";
    }
}
