/*
 * Holds one process-wide table from invoice field keys to localized labels read from string
 * resources, and lets InvoiceMapper prefer those labels over the text sent with each field.
 */
package ifac.td.taxi.data.invoice.mapping;

import android.content.Context;
import android.content.res.Resources;

import ifac.td.taxi.R;
import ifac.td.taxi.data.invoice.model2.InvoiceField;

import java.util.HashMap;
import java.util.Map;

class InvoiceFieldNames {

    private static InvoiceFieldNames instance;

    private Map<String, String> labels = new HashMap<>();

    /**
     * Labels are read once here, so a later language change does not update them.
     */
    private InvoiceFieldNames(Context context) {
        Resources resources = context.getResources();
        labels.put("nif", resources.getString(R.string.invoice_field_name_nif));
        labels.put("companyName", resources.getString(R.string.invoice_field_name_company_name));
        labels.put("companyAddress", resources.getString(R.string.invoice_field_name_company_address));
        labels.put("email", resources.getString(R.string.invoice_field_name_email));
    }

    /**
     * Synchronized so only one instance is built; the context of any later call is ignored.
     */
    public static synchronized InvoiceFieldNames getInstance(Context context) {
        if (instance == null) {
            instance = new InvoiceFieldNames(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A key outside the four mapped ones, for example "phone", falls back to the field's own text.
     */
    public String getLabel(InvoiceField field) {
        String label = labels.get(field.getKey());
        return label == null? field.getText() : label;
    }

}
