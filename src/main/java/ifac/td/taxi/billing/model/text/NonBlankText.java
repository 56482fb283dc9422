package ifac.td.taxi.billing.model.text;

/**
 * Stores the text as given, and null is allowed.
 */
public class NonBlankText {
    private final String text;

    public NonBlankText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * @return true whether text is not null, empty or only with whitespaces
     */
    public boolean isNotBlank() {
        // Whitespace here means what trim() removes.
        return text != null && !text.trim()
                .isEmpty();
    }
}
