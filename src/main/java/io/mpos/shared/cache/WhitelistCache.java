/*
 * An in-memory map from merchant identifier to that merchant's list of whitelisted readers. Both
 * methods synchronize on the cache instance, so a concurrent get and put never touch the HashMap
 * at the same time.
 */
package io.mpos.shared.cache;

import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderDTO;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The whitelisted readers last received from the backend, by merchant identifier.
 */
public class WhitelistCache {

    private final Map<String, List<BackendWhiteListReaderDTO>> mEntries = new HashMap<>();

    public synchronized List<BackendWhiteListReaderDTO> get(String merchantIdentifier) {
        // Returns null when no list is stored for the identifier.
        return mEntries.get(merchantIdentifier);
    }

    public synchronized void put(String merchantIdentifier, List<BackendWhiteListReaderDTO> accessories) {
        // Replaces any list already stored under the same identifier.
        mEntries.put(merchantIdentifier, accessories);
    }
}
