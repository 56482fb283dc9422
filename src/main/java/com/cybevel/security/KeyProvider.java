package com.cybevel.security;

import com.cybevel.crypto.KeyManager;
import com.cybevel.crypto.Rc4Cipher;

/**
 * Gives the taximeter key that KeyManager holds (stored, or fetched from the key server).
 */
public class KeyProvider {

    /**
     * The current key with its code, or null when there is none.
     */
    public static DeviceKey getCurrent() {
        Rc4Cipher cipher = KeyManager.getKey();
        return cipher != null ? new DeviceKey(cipher.getEncodedKey(), cipher.getKey()) : null;
    }
}
