package io.mpos.shared.processors.payworks.services.response.dto.util;

/**
 * How the backend should render receipts: region and language (API locale format) and time zone id.
 */
public class ReceiptParams {
    private final String region;
    private final String language;
    private final String timezone;

    public ReceiptParams(String region, String language, String timezone) {
        this.region = region;
        this.language = language;
        this.timezone = timezone;
    }

    public String getRegion() {
        return region;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimezone() {
        return timezone;
    }
}
