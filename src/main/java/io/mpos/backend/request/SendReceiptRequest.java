/*
 * Builds an authenticated POST that asks the backend to send a receipt of one transaction to an
 * e-mail address. The constructor fixes the URL path from the transaction identifier, receipt
 * type, the JVM default time zone and the device locale. The body is a DTO wrapping the e-mail
 * address. execute posts it and expects a data-status response.
 */
package io.mpos.backend.request;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSendReceiptServicePayloadDTO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

public class SendReceiptRequest extends MerchantAuthenticatedRequest {

    String transactionIdentifier;
    String email;
    BackendSendReceiptServicePayloadDTO payload;

    public SendReceiptRequest(DeviceInformation deviceInformation, ProviderMode providerMode,
                              ProviderOptions providerIdentifier, String transactionIdentifier,
                              String email, String receiptType, ResponseCallback responseCallback) {
        super(deviceInformation, responseCallback, providerMode, providerIdentifier);
        String timeZone = TimeZone.getDefault().getID();
        String localeAsApiFormat = LocalizationServer.getInApiFormat(deviceInformation.getLocale());

        this.transactionIdentifier = transactionIdentifier;
        this.email = email;

        // transactionIdentifier must be assigned before this call, because buildSendReceiptPath
        // reads the field rather than taking it as an argument.
        path = buildSendReceiptPath(receiptType, timeZone, localeAsApiFormat);
        payload = new BackendSendReceiptServicePayloadDTO(email);
    }

    private String buildSendReceiptPath(String receiptType, String timeZone, String locale) {
        String path = null;
        try {
            // Time-zone IDs can contain a slash, for example "Europe/Berlin", which becomes
            // "Europe%2FBerlin" so it stays a single query value.
            String encodedTimeZone = URLEncoder.encode(timeZone, "UTF-8");
            path = "transactions/" + transactionIdentifier + "/receipts/" + receiptType +
                    "?timezone=" + encodedTimeZone +
                    "&region=" + locale;
        } catch (UnsupportedEncodingException ignored) {
        }
        // Stays null if UTF-8 encoding is reported unsupported, and the exception is swallowed.
        return path;
    }

    @Override
    public void execute() {
        sendPost(getUrl(), payload, BackendDataStatusResponseDTO.class);
    }
}
