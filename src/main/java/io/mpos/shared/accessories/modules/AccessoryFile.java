package io.mpos.shared.accessories.modules;

/**
 * A file to upload to, or downloaded from, an accessory, with the MD5 of its content.
 */
public class AccessoryFile {

    private final String mFilename;
    private byte[] mPayload;
    private String mMD5;

    public AccessoryFile(String filename, byte[] payload) {
        mFilename = filename;
        mPayload = payload;
    }

    public String getFilename() {
        return mFilename;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public void setPayload(byte[] payload) {
        mPayload = payload;
    }

    /**
     * Hex MD5 of the payload; null until set.
     */
    public String getMD5() {
        return mMD5;
    }

    public void setMD5(String md5) {
        mMD5 = md5;
    }
}
