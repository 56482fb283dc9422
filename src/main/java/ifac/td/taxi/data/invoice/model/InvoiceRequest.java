/*
 * Gson body of a posted invoice. Vehicle and trip are taken as the Invoice holds them, and the
 * additional fields become a key-to-value map sent as the JSON object "fields".
 */
package ifac.td.taxi.data.invoice.model;

import com.google.gson.annotations.SerializedName;

import ifac.td.taxi.billing.model.invoice.Invoice;
import ifac.td.taxi.billing.model.invoice.InvoiceField;
import ifac.td.taxi.billing.model.trip.Trip;
import ifac.td.taxi.billing.model.vehicle.Vehicle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Body of a posted invoice: the vehicle, the trip and the additional fields by key.
 */
public class InvoiceRequest {

    @SerializedName(value = "vehicle")
    private final Vehicle vehicle;

    @SerializedName(value = "trip")
    private final Trip trip;

    /**
     * LinkedHashMap keeps the invoice's field order. A repeated key keeps its last value at its
     * first position.
     */
    @SerializedName(value = "fields")
    private final Map<String, String> fields = new LinkedHashMap<>();

    public InvoiceRequest(Invoice invoice) {
        vehicle = invoice.getVehicle();
        trip = invoice.getTrip();
        // With no additional fields the map stays empty, so "fields" is sent as {}.
        if (invoice.getAdditionalFields() != null) {
            for (InvoiceField field : invoice.getAdditionalFields()) {
                fields.put(field.getKey(), field.getValue());
            }
        }
    }
}
