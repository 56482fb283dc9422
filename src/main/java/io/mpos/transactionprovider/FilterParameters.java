package io.mpos.transactionprovider;

/**
 * Which transactions a query returns.
 */
public class FilterParameters {

    private final String mCustomIdentifier;

    /**
     * @param customIdentifier only transactions with this custom identifier; null for all
     */
    public FilterParameters(String customIdentifier) {
        mCustomIdentifier = customIdentifier;
    }

    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }
}
