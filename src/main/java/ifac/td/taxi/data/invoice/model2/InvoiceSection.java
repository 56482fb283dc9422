/*
 * Gson model for an invoice form section: a link plus its list of fields, both read by
 * InvoiceMapper.
 */
package ifac.td.taxi.data.invoice.model2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvoiceSection {

    @SerializedName(value = "href")
    private String href;

    /**
     * Null when the JSON omits fields; InvoiceMapper then yields no items.
     */
    @SerializedName(value = "fields")
    private List<InvoiceField> fields;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setFields(List<InvoiceField> fields) {
        this.fields = fields;
    }

    public List<InvoiceField> getFields() {
        return fields;
    }
}
