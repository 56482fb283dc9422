/*
 * Gson-serialized body of an OAuth token request; each SerializedName maps a camelCase field to
 * the snake_case key it is written under.
 */
package ifac.td.taxi.data.oauth.request;

import com.google.gson.annotations.SerializedName;

/**
 * Encodes OAuth token request data
 */
public class TokenRequest {

    /**
     * Fields left null are skipped by a default Gson such as the one in JsonUtils, so unset values
     * do not appear in its output.
     */
    @SerializedName(value = "grant_type")
    private String grantType;
    @SerializedName(value = "client_id")
    private String clientId;
    @SerializedName(value = "client_secret")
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
