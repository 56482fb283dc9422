package ifac.td.taxi.data.profile;

import ifac.td.taxi.invoice.contract.Provider2;
import ifac.td.taxi.billing.model.vehicle.Vehicle;
import ifac.td.taxi.data.source.mapper.VehicleMapper;
import ifac.td.taxi.data.remote.RemoteSource;

/**
 * Maps the vehicle data of the remote source to a Vehicle
 */
public class ProfileProvider implements Provider2 {

    private final RemoteSource remote;

    public ProfileProvider(RemoteSource remote) {
        this.remote = remote;
    }

    @Override
    public Vehicle provideSecond() {
        return VehicleMapper.toVehicle(remote.getVehicleData());
    }

}
