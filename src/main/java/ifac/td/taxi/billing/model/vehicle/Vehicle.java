/*
 * Mutable holder for a vehicle's tag, licence number, licence fiscal id and owner name, created
 * with the default constructor and filled through setters; VehicleMapper builds it from raw data
 * with each value trimmed. Invoice holds one as the vehicle on the invoice.
 */
package ifac.td.taxi.billing.model.vehicle;

public class Vehicle {

    /**
     * All four fields start null and stay null unless set; their contents are not checked.
     */
    private String vehicleTag;
    private String licenceNumber;
    private String licenceFiscalId;
    private String ownerName;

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

    @Override
    public String toString() {
        return "VehicleBo{" +
                "vehicleTag='" + vehicleTag + '\'' +
                ", licenceNumber='" + licenceNumber + '\'' +
                ", licenceFiscalId='" + licenceFiscalId + '\'' +
                ", ownerName='" + ownerName + '\'' +
                '}';
    }
}
