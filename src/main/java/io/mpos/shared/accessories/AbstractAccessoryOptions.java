/*
 * Holds the settings shared by accessory option types: connection type, family, idle screen text,
 * connection filters and locale. Family and connection type have no setters here, so subclasses
 * assign the protected fields directly. The locale starts as US English and is replaced only
 * through setLocale, which stores what the localization server picks.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.shared.localization.LocalizationServer;

import java.util.Arrays;
import java.util.Locale;

/**
 * Base options class for all accessory protocols. 
 *
 */
public abstract class AbstractAccessoryOptions implements AccessoryOptions {

    protected AccessoryConnectionType mAccessoryConnectionType;
    protected AccessoryFamily mAccessoryFamily;
    /**
     * Stored and returned as the same array reference, with no copy made by setIdleScreenText or
     * getIdleScreenText.
     */
    protected String[] mIdleScreenText;
    protected AccessoryOptionsFilters mFilters;
    /**
     * Starts as Locale.US, while AbstractAccessory starts with the localization server's fallback
     * default.
     */
    protected Locale mLocale = Locale.US;
    
    @Override
    public AccessoryConnectionType getConnectionType() {
        return mAccessoryConnectionType;
    }
    
    @Override
    public AccessoryFamily getFamily() {
        return mAccessoryFamily;
    }
    
    @Override
    public AccessoryOptionsFilters getFilters() {
        return mFilters;
    }
    
    @Override
    public String[] getIdleScreenText() {
        return mIdleScreenText;
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }
    
    @Override
    public void setFilters(AccessoryOptionsFilters filters) {
        mFilters = filters;
    }
    
    @Override
    public void setIdleScreenText(String[] idleScreenText) {
        mIdleScreenText = idleScreenText;
    }

    @Override
    public void setLocale(Locale locale) {
        // The argument is passed through the localization server, and its result is kept instead
        // of the given locale.
        Locale localeAvailable = LocalizationServer.getInstance().checkAndAssignLocaleWithFallbackToLanguage(locale);
        mLocale = localeAvailable;
    }

    @Override
    public String toString() {
        return "AbstractAccessoryOptions{" + ", mAccessoryFamily=" + mAccessoryFamily + ", mAccessoryConnectionType="
                + mAccessoryConnectionType + ", mIdleScreenText=" + Arrays.toString(mIdleScreenText) + ", mFilters=" + mFilters + ", mLocale="
                + mLocale + '}';
    }
}
