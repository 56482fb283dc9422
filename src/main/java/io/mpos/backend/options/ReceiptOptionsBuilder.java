/*
 * Builds the query-string fragment that asks the backend to return merchant and customer receipt
 * fields, shaped by the device locale and the JVM default time zone. buildOptions resolves the
 * locale and time zone. serializeReceiptParams turns region, language and time zone into JSON
 * through the injected ObjectMapper. buildEncodedOptions URL-encodes that JSON and attaches it to
 * both field names. A JSON failure still yields both field names with nothing after them, while an
 * encoding failure yields an empty fragment.
 */
package io.mpos.backend.options;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.platform.DeviceInformation;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.util.ReceiptParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

public class ReceiptOptionsBuilder {
    private ObjectMapper objectMapper;

    public ReceiptOptionsBuilder(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    private String buildEncodedOptions(String region, String language, String timezone) {
        try {
            String json = serializeReceiptParams(region, language, timezone);
            String encodedJson = URLEncoder.encode(json, "UTF-8");
            // The same encoded JSON follows both field names, so merchant and customer receipts
            // are requested with identical parameters.
            return "fields[]=merchantReceipt" + encodedJson
                    + "&fields[]=customerReceipt" + encodedJson;
        }
        catch (UnsupportedEncodingException e) {
            Log.w("ReceiptOptionsBuilder", "Cannot build receipt options", e);
            // Callers concatenate this result straight into a URL, so an empty string just drops
            // the receipt fields.
            return "";
        }
    }

    private String serializeReceiptParams(String region, String language, String timezone) {
        try {
            ReceiptParams receiptParams = new ReceiptParams(region, language, timezone);
            return objectMapper.writeValueAsString(receiptParams);
        }
        catch (JsonProcessingException e) {
            Log.w("ReceiptOptionsBuilder", "Cannot build receipt options", e);
            return "";
        }
    }

    public String buildOptions(DeviceInformation aDeviceInformation) {
        // The device locale is first checked and may fall back to its language before being
        // converted to the API format.
        String locale = LocalizationServer.getInApiFormat(LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(aDeviceInformation.getLocale()));
        String timezone = TimeZone.getDefault().getID();

        // The single resolved locale serves as both region and language.
        return buildEncodedOptions(locale, locale, timezone);
    }
}
