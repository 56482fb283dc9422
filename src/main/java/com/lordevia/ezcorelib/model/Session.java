/*
 * Holds one session's state as a SessionData string map and defines the key names callers use to
 * store and read entries in it, such as server settings, merchant details and the access and
 * refresh tokens. The map is created once per Session and reset only empties it, so a listener set
 * on the map stays attached and is told about the clear.
 */
package com.lordevia.ezcorelib.model;

public class Session {
    /**
     * Public and shared: the request builders read entries such as CURRENCY and USER_DEVICE_UUID
     * from this map and the login handler writes tokens into it.
     */
    public SessionData sessionData;

    public static final String EZMODE = "EZMODE";
    public static final String SERVER_URL = "SERVER_URL";
    public static final String MERCHANT_ID = "MERCHANT_ID";
    public static final String TERMINAL_ID = "TERMINAL_ID";
    public static final String SALES_LOCATION_ID = "SALES_LOCATION_ID";
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String CLIENT_SECRET = "CLIENT_SECRET";
    public static final String USER_DEVICE_UUID = "USER_DEVICE_UUID";
    public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";
    public static final String MARKUP_PERCENTS = "MARKUP_PERCENTS";
    public static final String MARKUP_AMOUNT = "MARKUP_AMOUNT";
    public static final String RESENDING_MSG_COUNT = "RESENDING_MSG_COUNT";
    public static final String ECOMMERCE_APP_ID = "ECOMMERCE_APP_ID";
    public static final String CURRENCY = "CURRENCY";
    public static final String MERCHANT_ADDRESS1 = "MERCHANT_ADDRESS1";
    public static final String MERCHANT_ADDRESS2 = "MERCHANT_ADDRESS2";
    public static final String PW_MERCHANT_ID = "PW_MERCHANT_ID";
    public static final String PW_MERCHANT_SECRET = "PW_MERCHANT_SECRET";
    public static final String MERCHANT_ZIP = "MERCHANT_ZIP";
    public static final String MERCHANT_CITY = "MERCHANT_CITY";
    public static final String MERCHANT_COUNTRY = "MERCHANT_COUNTRY";
    public static final String TIPS_ENABLED = "TIPS_ENABLED";
    public static final String MERCHANT_NAME = "MERCHANT_NAME";
    public static final String ECOMMERCE_PROFILETOKEN = "ECOMMERCE_PROFILETOKEN";

    /**
     * Written by the login response handler from the token endpoint's JSON; REFRESH_TOKEN is read
     * back when requesting renewed tokens.
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";

    public Session() {
        sessionData = new SessionData();
    }

    public void reset() {
        sessionData.clear();
    }
}
