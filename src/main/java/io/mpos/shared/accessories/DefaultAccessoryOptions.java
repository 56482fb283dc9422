package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Default implementation for the {@link io.mpos.accessories.AccessoryOptions} interface which
 * defines the connection type and accessory family of an accessory search or
 * connect.
 *
 */
public class DefaultAccessoryOptions extends AbstractAccessoryOptions {
    
    /**
     * Family and connection type are mandatory, but filters and idle screen text stay null until
     * set.
     */
    public DefaultAccessoryOptions(AccessoryFamily family,
                                   AccessoryConnectionType connectionType,
                                   Locale locale) {
        super();
        
        if (family == null) {
            throw new IllegalArgumentException("family must not be null");
        }
        
        if (connectionType == null) {
            throw new IllegalArgumentException("connectionType must not be null");
        }
        
        mAccessoryConnectionType = connectionType;
        mAccessoryFamily = family;
        // Goes through setLocale so the stored locale is one LocalizationServer offers.
        setLocale(locale);
    }
}
