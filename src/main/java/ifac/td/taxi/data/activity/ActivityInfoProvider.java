/*
 * Adapts values held statically by TDActivity to the Config contract. Every getter reads
 * TDActivity on each call, so results follow its current state and nothing is cached here.
 */
package ifac.td.taxi.data.activity;

import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.view.activity.TDActivity;

/**
 * Exposes configuration values kept by TDActivity
 */
public class ActivityInfoProvider implements Config {

    @Override
    public String getApiKey() {
        return TDActivity.getKeyValue();
    }

    @Override
    public String getBaseUrl() {
        return TDActivity.getKeyName();
    }

    @Override
    public boolean isInvoiceEnabled() {
        return TDActivity.isInvoiceEnabled();
    }

    @Override
    public String getInvoiceUrl() {
        return TDActivity.getInvoiceUrl();
    }

    /**
     * Logged in whenever a Bravo REST URL is set; any non-null value counts.
     */
    @Override
    public boolean isLoggedIn() {
        return getBravoRestUrl() != null;
    }

    @Override
    public String getBravoRestUrl() {
        return TDActivity.getBravoRestUrl();
    }
}
