package io.mpos.collections;

import java.util.Base64;

/**
 * Base64 for byte arrays; the flags argument is 0 for the plain alphabet with padding.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static byte[] decode(String encoded, int flags) {
        return Base64.getMimeDecoder().decode(encoded);
    }

    public static String encode(byte[] data, int flags) {
        return Base64.getEncoder().encodeToString(data);
    }
}
