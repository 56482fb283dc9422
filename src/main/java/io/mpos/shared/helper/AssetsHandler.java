package io.mpos.shared.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.AssetsLoader;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Singleton reference to the ResourceLoader which can resolve different resources like certificates, etc from the {@link io.mpos.platform.AssetsLoader}.
 */
public final class AssetsHandler {

    private static final String TAG = "AssetsHandler";

    /**
     * Reads JSON assets into maps; see mapJSONAsset.
     */
    static ObjectMapper mMapper = new BackendObjectMapper();

    static volatile AssetsHandler INSTANCE = null;
    /**
     * Lower-case hex SHA-256 of checksums.json, which is the root of the integrity chain. Every
     * other expected checksum comes from that file.
     */
    private static final String CHECKSUMS_FILE_SHA256 = "44f0d93e9ddb65e64663abdc2d20d299ea08599d88c63906312462c08811d02d";

    private final AssetsLoader mAssetsLoader;
    private MessageDigest mMessageDigest;
    private final Map<String, String> mChecksums = new HashMap<>();
    /**
     * Names whose checksum has already matched; later requests skip rehashing.
     */
    private final Set<String> mChecked = new HashSet<>();

    /**
     * Only NoSuchAlgorithmException is caught here. A failure in initChecksums escapes as
     * MposRuntimeException and leaves INSTANCE unset.
     */
    private AssetsHandler(AssetsLoader loader) {
        mAssetsLoader = loader;
        try {
            mMessageDigest = MessageDigest.getInstance("SHA-256");
            initChecksums();
        } catch (NoSuchAlgorithmException e) {
            // quite weird, surely supported on android
        }
    }

    private String getStringFromInputStream(BufferedInputStream in) throws IOException {
        // Decodes the whole stream as UTF-8 in 4096-char steps.
        char[] buf = new char[0x1000]; // 4K
        InputStreamReader reader = new InputStreamReader(in, "UTF8");
        StringWriter sw = new StringWriter();
        int n;
        while ((n = reader.read(buf)) != -1) {
            sw.write(buf, 0, n);
        }
        return sw.toString();
    }

    /**
     * Returns the singleton instance.
     * @return the instance
     */
    public static AssetsHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Initializes the singleton with the given loader, unless it is already initialized.
     * @param loader the loader to initialize the singleton
     */
    public static synchronized void init(AssetsLoader loader) {
        if(INSTANCE == null) {
            INSTANCE = new AssetsHandler(loader);
        }
    }

    private void initChecksums() {
        // This must come before mapJSONAsset, because checkIntegrity rejects any name that has no
        // entry in mChecksums, checksums.json included.
        mChecksums.put("checksums.json", CHECKSUMS_FILE_SHA256);
        Map<String, String> checksums = mapJSONAsset("checksums.json", String.class);
        mChecksums.putAll(checksums);
    }

    private String readStreamIntoString(InputStream in) {
        // The "\A" delimiter makes the whole input one token; an empty stream gives "".
        Scanner s = new Scanner(in).useDelimiter("\\A");
        try {
            return s.hasNext() ? s.next() : "";
        } finally {
            s.close();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Resolves the passed resource to an input stream if it exists at all.
     * @param name the unique identifier for the resource
     * @return an input stream to the resource or null if not found
     */
    private BufferedInputStream resolveAsset(String name) {
        BufferedInputStream bis = null;

        if(name != null) {
            InputStream in = null;
            try {
                in = mAssetsLoader.getResourceAsInputStream(name);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (null != in) {
                bis = new BufferedInputStream(in);
            }
        }

        return bis;
    }

    // throws exception if stream is null or contains unreadable data
    // blocks if asset is read for the first time
    // if the same asset was already checked successfully,
    // succeeds
    protected void checkIntegrity(String name, BufferedInputStream stream) {
        if (null == stream || !mChecksums.containsKey(name)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_NOT_FOUND, "resource not found=" + name));
        }

        // not checked yet?
        if (!mChecked.contains(name)) {
            try {
                byte[] buffer = new byte[1024];
                int read;
                // digest() below also resets the MessageDigest for the next asset.
                while (-1 != (read = stream.read(buffer))) {
                    mMessageDigest.update(buffer, 0, read);
                }
                final String expected = mChecksums.get(name);
                final String actual = ByteHelper.toHexShortString(mMessageDigest.digest()).toLowerCase();
                // The expected value is compared in lower-case hex, so the stored checksums must
                // be lower case too.
                if (!expected.equals(actual)) {
                    Log.e(TAG, "checksum mismatch. asset=" + name + " expected=" + expected + " actual=" + actual);
                    // the resource exists at the assets provider at the moment
                    throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_MODIFIED, "checksum mismatch resource=" + name));
                } else {
                    // success
                    mChecked.add(name);
                }
                // close the stream after a successful check
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "can't open/read given asset=" + name, e);
                throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_NOT_FOUND, "missing or malformed resource=" + name));
            } finally {
                closeQuietly(stream);
            }
        } else {
            closeQuietly(stream);
        }

    }

    /**
     * Peek, if given asset is present.
     * @param asset the name to the asset
     * @return true, if the given asset is present in the system, false otherwise
     */
    public boolean isAssetPresent(String asset) {
        BufferedInputStream stream = resolveAsset(asset);
        boolean present = stream != null;
        if(present) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return present;
    }

    /**
     * Parses the asset as one JSON object into a map from String keys to values of clazz. A parse
     * failure becomes INTERNAL_INCONSISTENCY.
     */
    public <T> Map<String, T> mapJSONAsset(String asset, Class<T> clazz) {
        Map<String, T> result = null;

        BufferedInputStream stream = resolveAndCheckAsset(asset);

        // read whole file in
        String s = null;
        try {
            s = getStringFromInputStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MposRuntimeException(new DefaultMposError(ErrorType.SDK_RESOURCES_NOT_FOUND, "missing or malformed resource=" + asset));
        } finally {
            closeQuietly(stream);
        }

        try {
            MapType type = mMapper.getTypeFactory().constructMapType(Map.class, String.class, clazz);
            result = mMapper.readValue(s, type);
        } catch (IOException e) {
            Log.e(TAG, "failed to read map JSON from resource=" + asset, e);
            throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY,
                    "failed to read payment schemes resource. reason=" + e.getLocalizedMessage());
        }

        return result;
    }

    public String readAssetIntoString(String asset) {
        String result = null;

        BufferedInputStream inputStream = resolveAndCheckAsset(asset);

        // The check opened its own stream; this second one can still be null, in which case null
        // is returned.
        if(null != inputStream) {
            result = readStreamIntoString(inputStream);
        }

        return result;
    }

    /**
     * Opens the asset twice, because checkIntegrity reads its stream to the end. The caller gets a
     * fresh stream starting at byte 0.
     */
    public BufferedInputStream resolveAndCheckAsset(String asset) {
        checkIntegrity(asset, resolveAsset(asset));
        return resolveAsset(asset);
    }
}
