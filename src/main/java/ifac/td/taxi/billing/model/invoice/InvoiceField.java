/*
 * One extra input on an invoice: a key, display text, a value, a required flag and the last
 * validation error. validate recomputes the error from the current value, and hasError and
 * getError report that result until the next validate or setError.
 */
package ifac.td.taxi.billing.model.invoice;

import ifac.td.taxi.billing.validation.Validator;

public class InvoiceField {

    public enum FieldError {
        REQUIRED_FIELD, INVALID_FORMAT
    }

    private String key;
    private String text;
    private String value;
    private boolean required;
    private FieldError error;
    /**
     * Used only when the key is "email", to check the value's format.
     */
    private final Validator emailValidator;

    public InvoiceField(Validator emailValidator) {
        this.emailValidator = emailValidator;
    }

    public String getKey() {
        return key;
    }

    public void setError(final FieldError error) {
        this.error = error;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setRequired(final boolean required) {
        this.required = required;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public FieldError getError() {
        return error;
    }

    public void validate() {
        // Cleared first so a corrected value drops an earlier error.
        error = null;
        // Blank counts as missing: a required field holding "  " gets REQUIRED_FIELD.
        if (required && (value == null || value.trim().isEmpty())) {
            error = FieldError.REQUIRED_FIELD;
        }

        // Format is checked only when the required check passed and the value is non-null;
        // surrounding spaces are trimmed before the validator sees it. key must be set before this
        // runs on a non-null value.
        if (error == null && value != null && key.equals("email") && !emailValidator.isValid(value.trim())) {
            error = FieldError.INVALID_FORMAT;
        }
    }

    public boolean hasError() {
        return error != null;
    }

    @Override
    public String toString() {
        return "InvoiceAdditionalFieldBo{" +
                "emailValidator=" + emailValidator +
                ", key='" + key + '\'' +
                ", text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", required=" + required +
                ", error=" + error +
                '}';
    }
}
