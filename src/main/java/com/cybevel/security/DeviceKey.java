package com.cybevel.security;

/**
 * The taximeter's encryption key (16 bytes) and the 5-byte code it was issued for.
 */
public class DeviceKey {
    private final byte[] key;
    private final byte[] code;

    public DeviceKey(byte[] key, byte[] code) {
        this.key = key;
        this.code = code;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getCode() {
        return code;
    }
}
