package io.mpos.shared.helper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Files downloaded for an accessory (e.g. firmware), kept on disk by name until they are installed.
 */
public final class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper();

    private final Map<String, File> mFiles = new ConcurrentHashMap<>();

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    public void addCachedFile(String name, File file) {
        mFiles.put(name, file);
    }

    /**
     * @return the cached copy of the named file, or null if there is none
     */
    public File getLocation(String name) {
        return mFiles.get(name);
    }
}
