package ifac.td.taxi.data.invoice.model2;

import com.b.a.a.c_2;

/**
 * One form field of an invoice section. Both booleans are primitives and stay false when the data
 * omits them.
 */
public class InvoiceField {

    @c_2(a = "key")
    private String key;

    @c_2(a = "text")
    private String text;

    @c_2(a = "required")
    private boolean required;

    @c_2(a = "modify")
    private boolean modify;

    @c_2(a = "value")
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isModify() {
        return modify;
    }

    public String getValue() {
        return value;
    }
}
