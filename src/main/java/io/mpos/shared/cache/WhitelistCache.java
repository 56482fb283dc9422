package io.mpos.shared.cache;

import io.mpos.shared.provider.WhitelistAccessory;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The whitelisted accessories last received from the backend, by merchant identifier.
 */
public class WhitelistCache {

    private final Map<String, Set<WhitelistAccessory>> mEntries = new HashMap<>();

    public synchronized Set<WhitelistAccessory> get(String merchantIdentifier) {
        return mEntries.get(merchantIdentifier);
    }

    public synchronized void put(String merchantIdentifier, Set<WhitelistAccessory> accessories) {
        mEntries.put(merchantIdentifier, accessories);
    }
}
