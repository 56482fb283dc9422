/*
 * Gathers the vehicle, the trip and a list of extra invoice fields, and validates those fields on
 * demand. fillFromBillingData builds four fields keyed nif, companyName, companyAddress and email
 * from a BillingData, replacing any earlier list. getErrorFields and isValid then run each field's
 * validation and report which ones failed.
 */
package ifac.td.taxi.billing.model.invoice;

import ifac.td.taxi.billing.model.billing.BillingData;
import ifac.td.taxi.billing.model.trip.Trip;
import ifac.td.taxi.billing.model.vehicle.Vehicle;
import ifac.td.taxi.view.invoice.second_step.widget.InvoiceFieldWidget;
import java.util.ArrayList;
import java.util.List;

public class Invoice {

    private Vehicle vehicle;
    private Trip trip;
    private List<InvoiceField> additionalFields;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void fillFromBillingData(final BillingData billingData) {
        // Each field gets its own InvoiceFieldWidget as its validator; none is marked required, so
        // only the email field's format can produce an error.
        final List<InvoiceField> fields = new ArrayList<>();

        final InvoiceField nif = new InvoiceField(new InvoiceFieldWidget());
        nif.setKey("nif");
        nif.setValue(billingData.getNif());

        final InvoiceField companyName = new InvoiceField(new InvoiceFieldWidget());
        companyName.setKey("companyName");
        companyName.setValue(billingData.getName());

        final InvoiceField companyAddress = new InvoiceField(new InvoiceFieldWidget());
        companyAddress.setKey("companyAddress");
        companyAddress.setValue(billingData.getAddress());

        final InvoiceField email = new InvoiceField(new InvoiceFieldWidget());
        email.setKey("email");
        email.setValue(billingData.getEmail());

        fields.add(nif);
        fields.add(companyName);
        fields.add(companyAddress);
        fields.add(email);
        this.additionalFields = fields;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void setTrip(final Trip trip) {
        this.trip = trip;
    }

    public void setAdditionalFields(List<InvoiceField> additionalFields) {
        this.additionalFields = additionalFields;
    }

    public Trip getTrip() {
        return trip;
    }

    public List<InvoiceField> getAdditionalFields() {
        return additionalFields;
    }

    /**
     * Re-validates every field on each call, so the error state stored on the fields is refreshed
     * as a side effect; a null list yields an empty result instead of failing.
     */
    public List<InvoiceField> getErrorFields() {
        List<InvoiceField> errorFields = new ArrayList<>();
        if (additionalFields != null) {
            for (final InvoiceField additionalField : additionalFields) {
                additionalField.validate();
                if (additionalField.hasError()) {
                    errorFields.add(additionalField);
                }
            }
        }
        return errorFields;
    }

    /**
     * Runs a full validation pass each time; true when no field has an error, including when no
     * fields were set.
     */
    public boolean isValid() {
        return getErrorFields().isEmpty();
    }

    @Override
    public String toString() {
        return "InvoiceBo{" +
                "vehicleBo=" + vehicle +
                ", tripBo=" + trip +
                ", invoiceAdditionalFieldBoList=" + additionalFields +
                '}';
    }
}
