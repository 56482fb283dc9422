/*
 * Holds one trip record: numeric keys pkId, id and shiftId; company, driver, subscriber, vehicle,
 * city and language details as strings; long startTrip and stopTrip values; date strings, int
 * amounts, fare, tariff and payment strings; dispatch data; start and end coordinates and
 * addresses; a distance, a ticket buffer and a Shift reference. Shift.getTrips fills its list of
 * Trip objects through a query on TripTable.shiftId, and ShiftTable's cascade methods call a
 * method on each Trip that list returns. The fields are public and written directly, and the
 * getters only read them.
 */
package ifac.td.taxi.trip;

import com.raizlabs.android.dbflow.f.b_2;

public class Trip extends b_2 {

    /**
     * A long key kept apart from the int id below; the constructor sets both from separate
     * arguments, so nothing ties one to the other.
     */
    public long pkId;

    public int id;

    /**
     * Set on its own, not read from the shift field, so the two can disagree unless whoever builds
     * the Trip keeps them in step.
     */
    public int shiftId;

    public String companyId;
    public String companyName;
    public String companyFiscalId;
    public String user;
    public String driverId;
    public String driverName;
    public String subscriberId;
    public String subscriberName;
    public String licensePlate;
    public String cityId;
    public String cityName;
    public String languageId;
    public String language;
    /**
     * Longs kept separate from the initDate and endDate strings; nothing in this class derives one
     * pair from the other.
     */
    public long startTrip;
    public long stopTrip;

    public String initDate;

    public String endDate;

    /**
     * The amounts and charges are plain ints; no method here combines them, so totalAmount is
     * stored as given rather than computed from the others.
     */
    public int taximeterAmount;

    public int totalAmount;

    public int extras;

    public int surcharge;

    public int tolls;

    public int tips;
    public String fare;

    public int vat;

    public String tariff;

    public String paymentMethod;

    /**
     * False, like the other fields' 0 or null, when the trip is built with the no-argument
     * constructor.
     */
    public boolean fromDispatch;

    public String dispatchNumber;

    public String startCoordinates;

    public String endCoordinates;

    public String startAddress;

    public String endAddress;

    public int distance;

    /**
     * May be null or empty; getTicketBuffer reports both as null, while toString prints the raw
     * field.
     */
    public String ticketBuffer;

    public Shift shift;

    public Trip() {
    }

    /**
     * Copies each argument straight into the matching field with no checks. The arguments follow
     * the field order, so swapping two same-typed ones, such as two of the many Strings, still
     * compiles.
     */
    public Trip(long pkId, int id, int shiftId, String companyId, String companyName, String companyFiscalId, String user, String driverId,
                String driverName, String subscriberId, String subscriberName, String licensePlate, String cityId, String cityName, String languageId,
                String language, long startTrip, long stopTrip, String initDate, String endDate, int taximeterAmount, int totalAmount,
                int extras, int surcharge, int tolls, int tips, String fare, int vat, String tariff, String paymentMethod,
                boolean fromDispatch, String dispatchNumber, String startCoordinates, String endCoordinates, String startAddress,
                String endAddress, int distance, String ticketBuffer, Shift shift) {
        this.pkId = pkId;
        this.id = id;
        this.shiftId = shiftId;
        this.companyId = companyId;
        this.companyName = companyName;
        this.companyFiscalId = companyFiscalId;
        this.user = user;
        this.driverId = driverId;
        this.driverName = driverName;
        this.subscriberId = subscriberId;
        this.subscriberName = subscriberName;
        this.licensePlate = licensePlate;
        this.cityId = cityId;
        this.cityName = cityName;
        this.languageId = languageId;
        this.language = language;
        this.startTrip = startTrip;
        this.stopTrip = stopTrip;
        this.initDate = initDate;
        this.endDate = endDate;
        this.taximeterAmount = taximeterAmount;
        this.totalAmount = totalAmount;
        this.extras = extras;
        this.surcharge = surcharge;
        this.tolls = tolls;
        this.tips = tips;
        this.fare = fare;
        this.vat = vat;
        this.tariff = tariff;
        this.paymentMethod = paymentMethod;
        this.fromDispatch = fromDispatch;
        this.dispatchNumber = dispatchNumber;
        this.startCoordinates = startCoordinates;
        this.endCoordinates = endCoordinates;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.distance = distance;
        this.ticketBuffer = ticketBuffer;
        this.shift = shift;
    }

    /**
     * Each getter returns its field as stored, except getTicketBuffer.
     */
    public String getInitDate() {
        return initDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getTaximeterAmount() {
        return taximeterAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public int getExtras() {
        return extras;
    }

    public int getSurcharge() {
        return surcharge;
    }

    public int getTolls() {
        return tolls;
    }

    public int getTips() {
        return tips;
    }

    public String getFare() {
        return fare;
    }

    public int getVat() {
        return vat;
    }

    public String getTariff() {
        return tariff;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public boolean isFromDispatch() {
        return fromDispatch;
    }

    public String getDispatchNumber() {
        return dispatchNumber;
    }

    public String getStartCoordinates() {
        return startCoordinates;
    }

    public String getEndCoordinates() {
        return endCoordinates;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public int getDistance() {
        return distance;
    }

    // An empty ticket buffer is reported as null.
    public String getTicketBuffer() {
        // So both "" and null come back as null, while any other string, even a single space,
        // comes back unchanged.
        return ticketBuffer == null || ticketBuffer.isEmpty() ? null : ticketBuffer;
    }

    /**
     * Null when the trip was built with the no-argument constructor or given a null shift.
     */
    public Shift getShift() {
        return shift;
    }

    public long getPkId() {
        return pkId;
    }

    public int getId() {
        return id;
    }

    public int getShiftId() {
        return shiftId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyFiscalId() {
        return companyFiscalId;
    }

    public String getUser() {
        return user;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getSubscriberName() {
        return subscriberName;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLanguage() {
        return language;
    }

    public long getStartTrip() {
        return startTrip;
    }

    public long getStopTrip() {
        return stopTrip;
    }

    /**
     * Lists every field in declaration order with string fields in quotes: a null string prints as
     * 'null', an empty ticket buffer prints as '' rather than through getTicketBuffer, and the
     * shift is appended through its own toString.
     */
    @Override
    public String toString() {
        return "Trip{" +
                "pk_id=" + pkId +
                ", id=" + id +
                ", shiftId=" + shiftId +
                ", companyId='" + companyId + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyFiscalId='" + companyFiscalId + '\'' +
                ", user='" + user + '\'' +
                ", driverId='" + driverId + '\'' +
                ", driverName='" + driverName + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", subscriberName='" + subscriberName + '\'' +
                ", licensePlate='" + licensePlate + '\'' +
                ", cityId='" + cityId + '\'' +
                ", cityName='" + cityName + '\'' +
                ", languageId='" + languageId + '\'' +
                ", language='" + language + '\'' +
                ", startTrip=" + startTrip +
                ", stopTrip=" + stopTrip +

                ", initDate='" + initDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", taximeterAmount=" + taximeterAmount +
                ", totalAmount=" + totalAmount +
                ", extras=" + extras +
                ", surcharge=" + surcharge +
                ", tolls=" + tolls +
                ", tips=" + tips +
                ", fare='" + fare + '\'' +
                ", vat=" + vat +
                ", tariff='" + tariff + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", fromDispatch=" + fromDispatch +
                ", dispatchNumber='" + dispatchNumber + '\'' +
                ", startCoordinates='" + startCoordinates + '\'' +
                ", endCoordinates='" + endCoordinates + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", distance=" + distance +
                ", ticketBuffer='" + ticketBuffer + '\'' +
                ", shift=" + shift +
                '}';
    }
}
