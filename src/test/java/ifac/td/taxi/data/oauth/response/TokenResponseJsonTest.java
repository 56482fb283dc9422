/*
 * Parses a token JSON with Gson and checks that the snake_case keys reach getAccessToken and
 * getExpiresIn, and that toString joins type and token: "Bearer" and "abc123" give "Bearer
 * abc123".
 */
package ifac.td.taxi.data.oauth.response;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class TokenResponseJsonTest {

    @Test
    public void oauthFieldNamesMapThroughSerializedName() {
        TokenResponse token = new Gson().fromJson(
                "{\"access_token\":\"abc123\",\"expires_in\":3600,\"token_type\":\"Bearer\"}",
                TokenResponse.class);

        assertEquals("abc123", token.getAccessToken());
        assertEquals(3600, token.getExpiresIn());
        assertEquals("Bearer abc123", token.toString());
    }
}
