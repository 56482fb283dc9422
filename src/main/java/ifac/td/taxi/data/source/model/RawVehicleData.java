/*
 * Mutable carrier for four vehicle text fields with no processing of its own;
 * VehicleMapper.toVehicle reads them and produces a Vehicle with each value trimmed, leaving nulls
 * as null.
 */
package ifac.td.taxi.data.source.model;

public class RawVehicleData {

    /**
     * Values are kept exactly as set, including any surrounding whitespace.
     */
    private String vehicleTag;
    private String licenceNumber;
    private String licenceFiscalId;
    private String ownerName;

    public RawVehicleData() {
    }

    public String getVehicleTag() {
        return vehicleTag;
    }

    public void setVehicleTag(String vehicleTag) {
        this.vehicleTag = vehicleTag;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public String getLicenceFiscalId() {
        return licenceFiscalId;
    }

    public void setLicenceFiscalId(String licenceFiscalId) {
        this.licenceFiscalId = licenceFiscalId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
