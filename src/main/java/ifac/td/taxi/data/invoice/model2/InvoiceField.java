/*
 * Gson model for one invoice form field as sent by the server; InvoiceMapper reads it to build a
 * ConfigData entry.
 */
package ifac.td.taxi.data.invoice.model2;

import com.google.gson.annotations.SerializedName;

public class InvoiceField {

    @SerializedName(value = "key")
    private String key;

    @SerializedName(value = "text")
    private String text;

    /**
     * Becomes the ConfigData enabled flag; absent in the JSON means false.
     */
    @SerializedName(value = "required")
    private boolean required;

    /**
     * Drives both ConfigData visible and required in InvoiceMapper; absent means false.
     */
    @SerializedName(value = "modify")
    private boolean modify;

    /**
     * Current field content, copied into the ConfigData label.
     */
    @SerializedName(value = "value")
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
