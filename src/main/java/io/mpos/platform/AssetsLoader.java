package io.mpos.platform;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resources the SDK ships with.
 */
public interface AssetsLoader {

    /**
     * The resource as a stream, or null when there is none of that name.
     */
    InputStream getResourceAsInputStream(String name) throws IOException;
}
