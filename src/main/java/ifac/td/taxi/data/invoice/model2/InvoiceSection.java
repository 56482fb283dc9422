package ifac.td.taxi.data.invoice.model2;

import com.b.a.a.c_2;

import java.util.List;

public class InvoiceSection {

    @c_2(a = "href")
    private String href;

    /**
     * May be null. InvoiceMapper treats a null list as empty.
     */
    @c_2(a = "fields")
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
