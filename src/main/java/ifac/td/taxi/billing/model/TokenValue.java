/*
 * Immutable wrapper around a token string that compares and hashes by that string and can render
 * it in an encoded form between two fixed markers.
 */
package ifac.td.taxi.billing.model;

public class TokenValue {

    private final String value;

    public TokenValue(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns an obfuscated form of the value: each character shifted by 16, wrapped in "AI" and "EC".
     */
    public String encodeToken() {
        // With a null value the loop is skipped and the result is just "AIEC".
        String encoded = "AI";
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                // The cast keeps each sum as one character, e.g. 'A' (65) becomes 'Q' (81).
                encoded += (char) (value.charAt(i) + 16);
            }
        }
        return encoded + "EC";
    }

    @Override
    public boolean equals(Object another) {
        return this == another || (another != null && getClass() == another.getClass() &&
                value.equals(((TokenValue) another).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
