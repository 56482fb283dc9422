package io.mpos.shared.accessories;

/**
 * Challenge exchanged between an accessory and the backend during authentication.
 */
public class AuthenticationChallenge {

    private String mData;
    private String mKsn;

    public String getData() {
        return mData;
    }

    public String getKsn() {
        return mKsn;
    }
}
