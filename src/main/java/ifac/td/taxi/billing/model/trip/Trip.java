/*
 * Plain record of one trip: number, start and end dates and addresses, amount parts (taximeter,
 * extras, tolls, tips), a total, and an optional dispatch number linking it to a dispatch. Every
 * field is filled through setters after the no-arg constructor; nothing is computed or checked
 * here.
 */
package ifac.td.taxi.billing.model.trip;

import java.util.Date;

public class Trip {

    private int tripNumber;
    /**
     * The Date objects are stored and returned as the same references, so changing one elsewhere
     * changes this trip.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Amounts are plain ints, and totalAmount is stored as given; nothing here keeps it equal to
     * the sum of the four parts.
     */
    private int taximeterAmount;
    private int extras;
    private int tolls;
    private int tips;
    private int totalAmount;
    private String startAddress;
    private String endAddress;
    /**
     * May be null or empty, which hasDispatchNumber treats as absent.
     */
    private String dispatchNumber;

    public Trip() {
    }

    public int getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(final int tripNumber) {
        this.tripNumber = tripNumber;
    }

    public void setStartAddress(final String startAddress) {
        this.startAddress = startAddress;
    }

    public void setStartDate(final Date startDate) {
        this.startDate = startDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setTaximeterAmount(final int taximeterAmount) {
        this.taximeterAmount = taximeterAmount;
    }

    public void setEndAddress(final String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setExtras(int extras) {
        this.extras = extras;
    }

    public void setDispatchNumber(final String dispatchNumber) {
        this.dispatchNumber = dispatchNumber;
    }

    public int getTaximeterAmount() {
        return taximeterAmount;
    }

    public void setTolls(final int tolls) {
        this.tolls = tolls;
    }

    public int getExtras() {
        return extras;
    }

    public void setTips(final int tips) {
        this.tips = tips;
    }

    public int getTolls() {
        return tolls;
    }

    public void setTotalAmount(final int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTips() {
        return tips;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getDispatchNumber() {
        return dispatchNumber;
    }

    /**
     * False for null or "", but a string of only spaces counts as a dispatch number.
     */
    public boolean hasDispatchNumber() {
        return dispatchNumber != null && !dispatchNumber.isEmpty();
    }

    @Override
    public String toString() {
        return "TripBo{" +
                "tripNumber=" + tripNumber +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", taximeterAmount=" + taximeterAmount +
                ", extras=" + extras +
                ", tolls=" + tolls +
                ", tips=" + tips +
                ", totalAmount=" + totalAmount +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", dispatchNumber='" + dispatchNumber + '\'' +
                '}';
    }

}
