/*
 * Supplies the current Vehicle by asking RemoteSource for vehicle data on every call and
 * converting it through VehicleMapper; nothing is cached, so each call reflects the remote
 * source's latest data.
 */
package ifac.td.taxi.data.profile;

import ifac.td.taxi.invoice.contract.VehicleProvider;
import ifac.td.taxi.billing.model.vehicle.Vehicle;
import ifac.td.taxi.data.source.mapper.VehicleMapper;
import ifac.td.taxi.data.source.RemoteSource;

/**
 * Maps the vehicle data of the remote source to a Vehicle
 */
public class ProfileProvider implements VehicleProvider {

    private final RemoteSource remote;

    public ProfileProvider(RemoteSource remote) {
        this.remote = remote;
    }

    @Override
    public Vehicle provideVehicle() {
        return VehicleMapper.toVehicle(remote.getVehicleData());
    }

}
