package ifac.td.taxi.data.oauth.response;

import com.b.a.a.c_2;

/**
 * Decodes a OAuth2 authorised access
 */
public class TokenResponse {

    @c_2(a = "access_token")
    private String accessToken;
    /**
     * Primitive int, so a response without expires_in leaves this at 0.
     */
    @c_2(a = "expires_in")
    private int expiresIn;
    @c_2(a = "token_type")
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

    @Override
    public String toString() {
        return tokenType + " " + accessToken;
    }
}
