/*
 * Collects the values of one trip line and turns them into a Trip. Each setter stores one value
 * and returns the builder, so calls chain, and build() hands all stored fields to the Trip
 * constructor in a fixed order. Two families of setters write the same fields: the set-prefixed
 * ones write the field of their own name, while the short invoice-line calls write into other
 * fields, so when both reach one field the call made last wins. Fields never set reach Trip as 0,
 * false or null, and build() leaves the builder unchanged, so it can be called again.
 */
package ifac.td.taxi.model.trip.builder;

import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;

public class InvoiceLineBuilder {

    /**
     * Only build() reads this, as the Trip constructor's first argument. setTimestamp writes it,
     * but timestamp(long) writes startTime instead.
     */
    private long timestamp;
    /**
     * Two setters write this field: setPkId and receipt. Likewise, setId and lastInvoice both
     * write id, and setExtras and extras both write extras.
     */
    private int pkId;
    private int id;
    private String companyId;
    private String companyName;
    private String companyFiscalId;
    private String user;
    private String driverId;
    private String driverName;
    private String subscriberId;
    private String subscriberName;
    private String licensePlate;
    private String cityId;
    private String cityName;
    private String languageId;
    private long startTime;
    private long stopTime;
    private String language;
    private String initDate;
    private int taximeterAmount;
    private int totalAmount;
    private int extras;
    private int surcharge;
    private int tolls;
    private int ticketNumber;
    private String tips;
    private int fare;
    private String vat;
    private String tariff;
    private boolean fromDispatch;
    private String dispatchNumber;
    private String startCoordinates;
    private String endCoordinates;
    private String startAddress;
    private String endAddress;
    private int distance;
    private String ticketBuffer;

    /**
     * shift and shiftId are independent: setShift does not fill shiftId, so a caller that needs
     * both must call both setters.
     */
    private Shift shift;
    private String shiftId;

    /**
     * Set by the invoice-line calls below. Trip has no column for them, so build() does not pass
     * them on.
     */
    private int ticketCounter;
    private int dispatchCounter;

    public InvoiceLineBuilder setPkId(int pkId) {
        this.pkId = pkId;
        return this;
    }

    public InvoiceLineBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public InvoiceLineBuilder setShift(Shift shift) {
        this.shift = shift;
        return this;
    }

    public InvoiceLineBuilder setShiftId(String shiftId) {
        this.shiftId = shiftId;
        return this;
    }

    public InvoiceLineBuilder setFromDispatch(boolean fromDispatch) {
        this.fromDispatch = fromDispatch;
        return this;
    }

    /**
     * The arguments follow the Trip constructor's parameter order, so adding or moving a field
     * here must match that constructor exactly. Swapping two neighbours of the same type, such as
     * startTime and stopTime, would still compile and would silently mix up the values.
     */
    public Trip build() {
        return new Trip(timestamp, pkId, id,
                shiftId, companyId, companyName, companyFiscalId,
                user, driverId, driverName, subscriberId, subscriberName,
                licensePlate, cityId, cityName, languageId, startTime, stopTime,
                language, initDate, taximeterAmount, totalAmount,
                extras, surcharge, tolls, ticketNumber, tips,
                fare, vat, tariff, fromDispatch, dispatchNumber,
                startCoordinates, endCoordinates, startAddress, endAddress,
                distance, ticketBuffer, shift
        );
    }

    public InvoiceLineBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public InvoiceLineBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public InvoiceLineBuilder setCompanyId(String companyId) {
        this.companyId = companyId;
        return this;
    }

    public InvoiceLineBuilder setTaximeterAmount(int taximeterAmount) {
        this.taximeterAmount = taximeterAmount;
        return this;
    }

    public InvoiceLineBuilder setStopTime(long stopTime) {
        this.stopTime = stopTime;
        return this;
    }

    public InvoiceLineBuilder setCompanyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public InvoiceLineBuilder setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }

    public InvoiceLineBuilder setCompanyFiscalId(String companyFiscalId) {
        this.companyFiscalId = companyFiscalId;
        return this;
    }

    public InvoiceLineBuilder setExtras(int extras) {
        this.extras = extras;
        return this;
    }

    public InvoiceLineBuilder setUser(String user) {
        this.user = user;
        return this;
    }

    public InvoiceLineBuilder setSurcharge(int surcharge) {
        this.surcharge = surcharge;
        return this;
    }

    public InvoiceLineBuilder setDriverId(String driverId) {
        this.driverId = driverId;
        return this;
    }

    public InvoiceLineBuilder setTolls(int tolls) {
        this.tolls = tolls;
        return this;
    }

    public InvoiceLineBuilder setDriverName(String driverName) {
        this.driverName = driverName;
        return this;
    }

    public InvoiceLineBuilder setTicketNumber(int ticketNumber) {
        this.ticketNumber = ticketNumber;
        return this;
    }

    public InvoiceLineBuilder setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
        return this;
    }

    public InvoiceLineBuilder setFare(int fare) {
        this.fare = fare;
        return this;
    }

    public InvoiceLineBuilder setSubscriberName(String subscriberName) {
        this.subscriberName = subscriberName;
        return this;
    }

    public InvoiceLineBuilder setDistance(int distance) {
        this.distance = distance;
        return this;
    }

    public InvoiceLineBuilder setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
        return this;
    }

    public InvoiceLineBuilder setCityId(String cityId) {
        this.cityId = cityId;
        return this;
    }

    public InvoiceLineBuilder setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public InvoiceLineBuilder setLanguageId(String languageId) {
        this.languageId = languageId;
        return this;
    }

    public InvoiceLineBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public InvoiceLineBuilder setInitDate(String initDate) {
        this.initDate = initDate;
        return this;
    }

    public InvoiceLineBuilder setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public InvoiceLineBuilder setVat(String vat) {
        this.vat = vat;
        return this;
    }

    public InvoiceLineBuilder setTariff(String tariff) {
        this.tariff = tariff;
        return this;
    }

    public InvoiceLineBuilder setDispatchNumber(String dispatchNumber) {
        this.dispatchNumber = dispatchNumber;
        return this;
    }

    public InvoiceLineBuilder setStartCoordinates(String startCoordinates) {
        this.startCoordinates = startCoordinates;
        return this;
    }

    public InvoiceLineBuilder setEndCoordinates(String endCoordinates) {
        this.endCoordinates = endCoordinates;
        return this;
    }

    public InvoiceLineBuilder setStartAddress(String startAddress) {
        this.startAddress = startAddress;
        return this;
    }

    public InvoiceLineBuilder setEndAddress(String endAddress) {
        this.endAddress = endAddress;
        return this;
    }

    public InvoiceLineBuilder setTicketBuffer(String ticketBuffer) {
        this.ticketBuffer = ticketBuffer;
        return this;
    }


    // The invoice-line calls fill the field that build() passes, by position, to the Trip column
    // of that value: startTime goes to Trip.startTrip, pkId to id (the receipt number), id to
    // shiftId, user to driverId, driverId to driverName, licensePlate to cityId (the zone code), tips to fare, language to
    // initDate, initDate to endDate and tariff to paymentMethod.

    public InvoiceLineBuilder receipt(int receipt) {
        // Shares pkId with setPkId. For example, receipt(57) followed by setPkId(3) leaves pkId at
        // 3.
        this.pkId = receipt;
        return this;
    }

    public InvoiceLineBuilder zone(String zone) {
        this.licensePlate = zone;
        return this;
    }

    /**
     * Writes startTime, not the timestamp field, so setTimestamp and timestamp(long) feed
     * different Trip arguments.
     */
    public InvoiceLineBuilder timestamp(long timestamp) {
        this.startTime = timestamp;
        return this;
    }

    // The service passes the trip's total here.
    public InvoiceLineBuilder paymentMode(int paymentMode) {
        // Shares totalAmount with setTotalAmount, so whichever of the two is called later sets the
        // value.
        this.totalAmount = paymentMode;
        return this;
    }

    public InvoiceLineBuilder fare(int fare) {
        // Writes taximeterAmount and leaves the fare field alone; that field stays 0 unless
        // setFare is called.
        this.taximeterAmount = fare;
        return this;
    }

    public InvoiceLineBuilder driver(String driver) {
        // Writes only user; driverId and driverName keep whatever their own setters stored.
        this.user = driver;
        return this;
    }

    public InvoiceLineBuilder fromCoordinates(String fromCoordinates) {
        this.startCoordinates = fromCoordinates;
        return this;
    }

    public InvoiceLineBuilder toCoordinates(String toCoordinates) {
        this.endCoordinates = toCoordinates;
        return this;
    }

    public InvoiceLineBuilder fromPlace(String fromPlace) {
        this.startAddress = fromPlace;
        return this;
    }

    public InvoiceLineBuilder toPlace(String toPlace) {
        this.endAddress = toPlace;
        return this;
    }

    // The service passes the trip's tariff codes here (the meter's tariff mask as FORMAT_TARIFFS
    // text); tips goes to Trip.fare, which the shift print reads.
    public InvoiceLineBuilder tariffs(String tariffs) {
        this.tips = tariffs;
        return this;
    }

    public InvoiceLineBuilder lastInvoice(int lastInvoice) {
        this.id = lastInvoice;
        return this;
    }

    public InvoiceLineBuilder extras(int extras) {
        this.extras = extras;
        return this;
    }

    public InvoiceLineBuilder startTime(String startTime) {
        // The start time arrives as text and is kept in language, apart from the numeric startTime
        // field that setStartTime and timestamp(long) write.
        this.language = startTime;
        return this;
    }

    public InvoiceLineBuilder endTime(String endTime) {
        // The end time text is stored in initDate, the same field that setInitDate writes.
        this.initDate = endTime;
        return this;
    }

    public InvoiceLineBuilder ticketCounter(int ticketCounter) {
        this.ticketCounter = ticketCounter;
        return this;
    }

    // The service passes the trip's distance here (the meter's distance counter).
    public InvoiceLineBuilder retryAttempts(int retryAttempts) {
        // Shares distance with setDistance, so the later of the two calls decides the value.
        this.distance = retryAttempts;
        return this;
    }

    // The service passes the payment method here: CASH, CC or SUBSCRIBER.
    public InvoiceLineBuilder dispatchState(String dispatchState) {
        this.tariff = dispatchState;
        return this;
    }

    public InvoiceLineBuilder dispatchCounter(int dispatchCounter) {
        this.dispatchCounter = dispatchCounter;
        return this;
    }

    public InvoiceLineBuilder notes(String notes) {
        // Shares ticketBuffer with setTicketBuffer.
        this.ticketBuffer = notes;
        return this;
    }

    // The service passes the last dispatch number here.
    public InvoiceLineBuilder location(String location) {
        // Writes dispatchNumber, the same field as setDispatchNumber. The fromDispatch flag is
        // separate and is set only through setFromDispatch.
        this.dispatchNumber = location;
        return this;
    }
}
