package ifac.td.taxi.data.oauth.request;

import com.b.a.a.c_2;

/**
 * Encodes OAuth token request data
 */
public class TokenRequest {

    /**
     * Annotation values match the OAuth2 parameter names grant_type, client_id and client_secret,
     * so they must not be renamed.
     */
    @c_2(a = "grant_type")
    private String grantType;
    @c_2(a = "client_id")
    private String clientId;
    @c_2(a = "client_secret")
    private String clientSecret;

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() { return clientSecret; }

    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
}
