/*
 * Static utility converting raw vehicle data into a Vehicle, trimming surrounding whitespace from
 * each of its four text fields.
 */
package ifac.td.taxi.data.source.mapper;

import ifac.td.taxi.billing.model.vehicle.Vehicle;
import ifac.td.taxi.data.source.model.RawVehicleData;

public final class VehicleMapper {

    private VehicleMapper() {
        // intentional, no instance
    }

    /**
     * Null input gives null rather than an empty Vehicle; null fields stay null, and e.g. " 12-AB
     * " becomes "12-AB".
     */
    public static Vehicle toVehicle(RawVehicleData data) {
        Vehicle vehicle = null;
        if (data != null) {
            vehicle = new Vehicle();
            vehicle.setVehicleTag(trimText(data.getVehicleTag()));
            vehicle.setLicenceNumber(trimText(data.getLicenceNumber()));
            vehicle.setLicenceFiscalId(trimText(data.getLicenceFiscalId()));
            vehicle.setOwnerName(trimText(data.getOwnerName()));
        }
        return vehicle;
    }

    private static String trimText(String value) {
        return value == null ? null : value.trim();
    }

}
