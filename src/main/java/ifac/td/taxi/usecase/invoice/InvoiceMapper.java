/*
 * Turns a NIF validation response into an Invoice whose additional fields come from the response's
 * valid field entries. toInvoice creates the Invoice, toInvoiceFields filters the entries, and
 * toInvoiceField converts each one. Every field gets the widget passed to the constructor as its
 * validator.
 */
package ifac.td.taxi.usecase.invoice;

import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.model.invoice.InvoiceField;
import ifac.td.taxi.billing.validation.Validator;
import ifac.td.taxi.view.invoice.first_step.model.FieldResponseModel;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;
import ifac.td.taxi.view.invoice.second_step.widget.InvoiceFieldWidget;

import java.util.ArrayList;
import java.util.List;

public class InvoiceMapper {

    private final Validator view;

    public InvoiceMapper(InvoiceFieldWidget view) {
        this.view = view;
    }

    /**
     * The field's text comes from the response value, while its value is the response message with
     * surrounding whitespace trimmed; null input yields null.
     */
    private InvoiceField toInvoiceField(FieldResponseModel responseModel) {
        InvoiceField field = null;
        if (responseModel != null) {
            field = new InvoiceField(this.view);
            field.setKey(responseModel.getKey());
            field.setText(responseModel.getValue());
            field.setValue(responseModel.getMessage().trim());
            field.setRequired(responseModel.isRequired());
        }
        return field;
    }

    private List<InvoiceField> toInvoiceFields(ValidateNifResponseModel responseModel) {
        List<InvoiceField> fields = new ArrayList<>();
        // A null field list gives an empty list, so the Invoice always receives a list; entries
        // whose isValid is false are dropped.
        if (responseModel.getFields() == null) {
            return fields;
        }

        for (FieldResponseModel field : responseModel.getFields()) {

            if (field.isValid()) {
                InvoiceField invoiceField = toInvoiceField(field);
                fields.add(invoiceField);
            }
        }

        return fields;
    }

    public Invoice toInvoice(ValidateNifResponseModel responseModel) {
        Invoice bo = new Invoice();
        bo.setAdditionalFields(toInvoiceFields(responseModel));

        return bo;
    }
}
