/*
 * Gson target for an OAuth token reply: access token, its lifetime and its type, each bound by
 * SerializedName to the reply's snake_case key.
 */
package ifac.td.taxi.data.oauth.response;

import com.google.gson.annotations.SerializedName;

/**
 * Decodes a OAuth2 authorised access
 */
public class TokenResponse {

    @SerializedName(value = "access_token")
    private String accessToken;
    /**
     * Zero when the reply has no expires_in, since Gson leaves the int at its default.
     */
    @SerializedName(value = "expires_in")
    private int expiresIn;
    @SerializedName(value = "token_type")
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * Joins type and token with a space; a null part prints as null.
     */
    @Override
    public String toString() {
        return tokenType + " " + accessToken;
    }
}
