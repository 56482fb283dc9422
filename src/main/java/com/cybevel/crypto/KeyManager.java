/*
 * Keeps one process-wide RC4 cipher bound to a device key. loadKey reads a saved cipher from local
 * storage, drops it when its device key differs from the one given, and otherwise asks the server
 * for a key and saves the new cipher. The static cipher field is the shared cache, so after a
 * successful load later calls reuse it without reading storage again.
 */
package com.cybevel.crypto;

import android.util.Base64;

import com.cybevel.config.ConfigLoader;
import com.cybevel.config.ServerConfig;
import com.td.taxi.DebugLog;

import ifac.td.taxi.view.activity.TDActivity;

import java.util.Arrays;

public class KeyManager {
    private static final String keyFileName = "com.dat";
    private static Rc4Cipher cipher = null;
    private static String tag = "EncriptionManager";

    /**
     * Passes a null device key, so loadKey only returns the cached or stored cipher and never
     * fetches or replaces one.
     */
    public static Rc4Cipher getKey() {
        byte[] deviceKey = null;
        return loadKey(deviceKey);
    }

    public static Rc4Cipher loadKey(byte[] deviceKey) {
        Rc4Cipher result = null;
        try {
            if (cipher == null) {
                cipher = readStoredKey();
            }
            // A cipher whose stored device key differs from the one passed in was made for another
            // device, so its file is deleted before a new key is fetched.
            if (cipher != null && cipher.getKey() != null && deviceKey != null && !Arrays.equals(deviceKey, cipher.getKey())) {
                DebugLog.debug(tag, "New taximeter key");
                TDActivity.deleteLocalFile(keyFileName);
                cipher = null;
            }
            if (deviceKey != null && (cipher == null || !Arrays.equals(deviceKey, cipher.getKey()))) {
                String key = fetchKey(deviceKey);
                if (key != null) {
                    cipher = new Rc4Cipher(key, deviceKey);
                    DebugLog.debug(tag, "Store new key");
                    TDActivity.saveObject(keyFileName, cipher);
                }
            }
            result = cipher;
        } catch (Exception ex) {
            DebugLog.error(tag, "getRC4 Exception " + ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }

    private static Rc4Cipher readStoredKey() {
        Rc4Cipher result = null;
        try {
            result = (Rc4Cipher) TDActivity.readObjectFromFile(keyFileName);
        } catch (Exception ex) {
            DebugLog.error(tag, "Fichero RC4 no existe");
        }
        return result;
    }

    private static String fetchKey(byte[] deviceKey) {
        String result = "";

        // The device key is sent URL-safe Base64 encoded as the cn value of the request.
        ServerConfig keyParser = ConfigLoader.requestConfig(TDActivity.getKeyValue(), TDActivity.getKeyName(), "SmartTDKey", "cn=" + new String(Base64.encode(deviceKey, Base64.URL_SAFE)));
        if (keyParser != null) {
            result = keyParser.getServerUrl();
            if (result == null) {
                DebugLog.error(tag, "loadRC4() key==null");
            }
        } else {
            DebugLog.error(tag, "loadRC4() keyParser==null ");
        }

        return result;
    }
}
