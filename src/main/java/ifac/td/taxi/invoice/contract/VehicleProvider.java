/*
 * Supplies a Vehicle; Injector returns a ProfileProvider wrapping a RemoteSource.
 */
package ifac.td.taxi.invoice.contract;

import ifac.td.taxi.billing.model.vehicle.Vehicle;

public interface VehicleProvider {
    Vehicle provideVehicle();
}
