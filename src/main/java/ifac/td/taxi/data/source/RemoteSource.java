/*
 * Copies the vehicle tag, licence number, fiscal id and owner name from MeterConfig into a new
 * RawVehicleData on each call.
 */
package ifac.td.taxi.data.source;

import com.td.taxi.MeterConfig;

import ifac.td.taxi.data.source.model.RawVehicleData;

/**
 * Vehicle data from the configuration the taximeter sent.
 */
public class RemoteSource {

    /**
     * MeterConfig is read at call time, so the values are whatever the meter has sent so far.
     */
    public RawVehicleData getVehicleData() {
        RawVehicleData data = new RawVehicleData();
        data.setVehicleTag(MeterConfig.getVehicleTag());
        data.setLicenceNumber(MeterConfig.getLicense());
        data.setLicenceFiscalId(MeterConfig.getFiscalId());
        data.setOwnerName(MeterConfig.getName());
        return data;
    }
}
