/*
 * Mutable description of one invoice field: a name, a code, a label, and enabled, visible and
 * required flags. Each value stays at its Java default, null or false, until its setter runs. No
 * setter validates or links values to each other. InvoiceResult carries a list of these as its
 * items.
 */
package ifac.td.taxi.invoice.presenter.model;

public class ConfigData {
    private String name;
    private String code;
    private boolean enabled;
    private boolean visible;
    private String label;
    private boolean required;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }
}
