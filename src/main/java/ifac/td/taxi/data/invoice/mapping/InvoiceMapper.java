/*
 * Turns a parsed InvoiceSection into the presenter's InvoiceResult: the section href becomes the
 * message, and each InvoiceField becomes a ConfigData whose display name comes from the shared
 * InvoiceFieldNames table.
 */
package ifac.td.taxi.data.invoice.mapping;

import android.content.Context;

import ifac.td.taxi.data.invoice.model2.InvoiceField;
import ifac.td.taxi.data.invoice.model2.InvoiceSection;
import ifac.td.taxi.invoice.presenter.model.ConfigData;
import ifac.td.taxi.invoice.presenter.model.InvoiceResult;

import java.util.ArrayList;
import java.util.List;

public class InvoiceMapper {

    private final InvoiceFieldNames fieldNames;

    public InvoiceMapper(Context context) {
        fieldNames = InvoiceFieldNames.getInstance(context);
    }

    /**
     * Maps key to name, resolved label to code, required to enabled, modify to visible and value
     * to label; a null field yields null.
     */
    private ConfigData toField(InvoiceField f) {
        ConfigData form = null;

        if (f != null) {
            form = new ConfigData();
            form.setName(f.getKey());
            form.setCode(resolveLabel(f));
            form.setEnabled(f.isRequired());
            form.setVisible(f.isModify());
            form.setLabel(f.getValue());
            // Required is only ever set to true here, for the nif key or any modifiable field; the
            // key must be non-null since equals is called on it.
            if (f.getKey().equals("nif") || f.isModify()) form.setRequired(true);
        }

        return form;
    }

    private List<ConfigData> toFields(List<InvoiceField> fields) {
        List<ConfigData> form = new ArrayList<>();

        // A null list gives no items; null entries stay as null items.
        if (fields != null) {
            for (InvoiceField f : fields) {
                form.add(toField(f));
            }
        }

        return form;
    }

    private String resolveLabel(InvoiceField f) {
        return fieldNames.getLabel(f);
    }

    public InvoiceResult toSection(InvoiceSection section) {
        InvoiceResult result = new InvoiceResult();

        if (section != null) {
            result.setMessage(section.getHref());
            result.setItems(toFields(section.getFields()));
        }

        return result;
    }
}
