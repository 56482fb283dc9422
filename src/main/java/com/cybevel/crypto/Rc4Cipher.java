/*
 * Serializable RC4 cipher that pairs a secret key with a separate device key: the secret key
 * drives encryption, while the device key only records which device the cipher belongs to, as
 * KeyManager compares it.
 */
package com.cybevel.crypto;

import android.util.Base64;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Cipher implements Serializable {
    private static final long serialVersionUID = 1L;
    private byte[] key;
    private SecretKeySpec keySpec;

    /**
     * The string key is Base64-decoded into raw key bytes before use.
     */
    public Rc4Cipher(String clave, byte[] keyArgument) {
        this(Base64.decode(clave, Base64.DEFAULT), keyArgument);
    }

    public Rc4Cipher(byte[] clave, byte[] keyArgument) {
        keySpec = new SecretKeySpec(clave, "RC4");
        setKey(keyArgument);
    }

    private void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }


    /**
     * A fresh Cipher per call restarts the RC4 keystream, so decrypt in a later call reverses
     * encrypt; on any failure the exception is logged and null is returned.
     */
    public byte[] encrypt(byte[] data) {
        byte[] result = null;
        try {
            Cipher c = Cipher.getInstance("RC4");
            c.init(Cipher.ENCRYPT_MODE, keySpec);
            result = c.doFinal(data);
        } catch (Exception ex) {
            Logger.getLogger(Rc4Cipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public byte[] getEncodedKey() {
        if (keySpec != null) {
            return keySpec.getEncoded();
        }
        return null;
    }

    public byte[] decrypt(byte[] data) {
        byte[] result = null;
        try {
            Cipher c = Cipher.getInstance("RC4");
            c.init(Cipher.DECRYPT_MODE, keySpec, c.getParameters());
            result = c.doFinal(data);
        } catch (Exception ex) {
            Logger.getLogger(Rc4Cipher.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }
}
