/*
 * Fetches merchant info for a session, copies terminal, merchant and settings values into that
 * SessionData under fixed keys, then fetches the country list and hands it back. run starts the
 * chain, and the merchant info callback parses and writes the session values before sending the
 * countries request. The countries callback finishes with onDataReceived(true, payload, default
 * country code). A null session, no response, a non-200 status or a JSON error ends instead with
 * onDataReceived(false, null, null). No running flag is kept.
 */
package com.lordevia.ezcorelib.async;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.model.SessionData;
import com.lordevia.ezcorelib.networking.APICallFactory;
import com.lordevia.ezcorelib.networking.EZClientResult;
import com.lordevia.ezcorelib.utils.JsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MerchantsDataRetriever implements Runnable {

    /**
     * aCountryCodes is the raw countries response body; both strings are null whenever aIsSuccess
     * is false.
     */
    public interface MerchantsDataGettable {
        public void onDataReceived(boolean aIsSuccess, String aCountryCodes, String aDefaultCountryCode);
    }

    private SessionData mSessionData;
    MerchantsDataGettable mCallback;

    /**
     * Set from Settings.DefaultCountry while merchant info is parsed and held until the countries
     * request succeeds.
     */
    String mDefaultCountryCode;
    String mCountryCodesData;

    public MerchantsDataRetriever(MerchantsDataGettable aCallback, SessionData aSessionData) {
        mCallback = aCallback;
        mSessionData = aSessionData;
    }

    private void onError() {
        if (mCallback != null)
            mCallback.onDataReceived(false, null, null);
    }

    private void onSuccess() {
        if (mCallback != null)
            mCallback.onDataReceived(true, mCountryCodesData, mDefaultCountryCode);
    }

    private void start() {
        APICallFactory.v2sendMerchantInfoRequest(mMerchantsInfoEvent, mSessionData);
    }

    @Override
    public void run() {
        // Without a SessionData no request is sent and the callback gets a failure straight away.
        if (mSessionData == null) onError();
        else start();
    }

    EZClientResult mMerchantsInfoEvent = new EZClientResult() {

        @Override
        public void onNoResponse() {
            onError();
        }

        @Override
        public void onResponse(int aStatusCode, String aResponse) {
            if (aStatusCode != HttpURLConnection.HTTP_OK) {
                onError();
            } else {
                try {
                    JSONObject infos = new JSONObject(aResponse);

                    JSONObject terminalJSONObject = infos.getJSONObject("Terminal");
                    // Values go into SessionData one by one as they are read, so if a later key is
                    // missing, the entries already written stay there even though the caller
                    // receives a failure.
                    mSessionData.put("TERMINAL_ID", terminalJSONObject.getString("PublicId"));
                    mSessionData.put("SALES_LOCATION_ID", terminalJSONObject.getString("SalesLocationId"));

                    JSONArray terminalDataJSONArray = terminalJSONObject.getJSONArray("TerminalData");
                    for (int i = 0; i < terminalDataJSONArray.length(); i++) {
                        JSONObject terminalDataJSONObject = terminalDataJSONArray.getJSONObject(i);
                        String key = terminalDataJSONObject.getString("Key");

                        // Only MerchantIdentifier and MerchantSecret are copied; other keys are
                        // ignored and a repeated key overwrites the earlier value.
                        if ("MerchantIdentifier".equals(key))
                            mSessionData.put("PW_MERCHANT_ID", terminalDataJSONObject.getString("Value"));
                        else if ("MerchantSecret".equals(key))
                            mSessionData.put("PW_MERCHANT_SECRET", terminalDataJSONObject.getString("Value"));
                    }

                    JSONObject merchantsJSONObject = infos.getJSONObject("Merchant");
                    mSessionData.put("MERCHANT_ID", merchantsJSONObject.getString("PublicId"));
                    mSessionData.put("MERCHANT_NAME", merchantsJSONObject.getString("Name"));
                    mSessionData.put("MERCHANT_ADDRESS1", merchantsJSONObject.getString("StreetAddress1"));
                    mSessionData.put("MERCHANT_ADDRESS2", merchantsJSONObject.getString("StreetAddress2"));
                    mSessionData.put("MERCHANT_ZIP", merchantsJSONObject.getString("PostalCode"));
                    mSessionData.put("MERCHANT_CITY", merchantsJSONObject.getString("City"));

                    JSONObject settingsJSONObject = infos.getJSONObject("Settings");
                    // The markup values are stored as text read with getString, not converted to
                    // numbers.
                    mSessionData.put("MARKUP_PERCENTS", settingsJSONObject.getString("MarkupPercent"));
                    mSessionData.put("MARKUP_AMOUNT", settingsJSONObject.getString("MarkupAmount"));
                    boolean tipsEnabled = JsonReader.getBoolean(settingsJSONObject, "EzPosCardPaymentsTipsAllowed");
                    // String.valueOf turns the flag into the text true or false for storage.
                    mSessionData.put("TIPS_ENABLED", String.valueOf(tipsEnabled));

                    JSONObject defaultCurrencyJsonObject = settingsJSONObject.getJSONObject("DefaultCurrency");
                    mSessionData.put("CURRENCY", defaultCurrencyJsonObject.getString("Symbol"));

                    JSONObject defaultCountryObject = settingsJSONObject.getJSONObject("DefaultCountry");
                    // The default country code goes into a field rather than SessionData and
                    // reaches the caller only through onDataReceived.
                    mDefaultCountryCode = defaultCountryObject.getString("CountryCode");


                } catch (JSONException e) {
                    EZLog.d("mMerchantsInfoEvent" + e.toString());
                    onError();
                    return;
                }
                // The countries request is sent only after every merchant value has parsed; the
                // return in the catch stops it otherwise.
                APICallFactory.sendGetCountriesRequest(mOnCountriesListResult, mSessionData);
            }
        }

    };

    EZClientResult mOnCountriesListResult = new EZClientResult() {
        @Override
        public void onNoResponse() {
            onError();
        }

        @Override
        public void onResponse(int aStatusCode, String aPayload) {
            if (aStatusCode != HttpURLConnection.HTTP_OK) {
                onError();
            } else {
                // The payload is passed on unparsed, as the country codes string.
                mCountryCodesData = aPayload;
                onSuccess();

            }
        }
    };
}
