package com.td.taxi;

import ifac.td.taxi.billing.model.billing.Dispatch;
import java.util.Locale;

/**
 * Trip information.
 */
public class TripData {
    /** Payment mode 0. */
    public static final int PAYMENT_MODE_0 = 0;
    /** Payment mode 1. */
    public static final int PAYMENT_MODE_1 = 1;
    /** Payment mode 2. */
    public static final int PAYMENT_MODE_2 = 2;
    /** Fields separator. */
    public static final String FIELD_SEPARATOR = ",";
    /** Payment mode. */
    private int paymentMode = PAYMENT_MODE_0;
    /** Subscriber identifier. */
    private String subscriberId = "";
    /** User identifier. */
    private String userId = "";
    /** W2C Trip identifier */
    private String w2cTripId = "";
    /** Total amount. */
    private int totalAmount = 0;
    /** Trip amount. */
    private int tripAmount = 0;
    /** Extras amount. */
    private int extrasAmount = 0;
    /** Tolls amount. */
    private int tollsAmount = 0;
    /** Tips amount. */
    private int tipsAmount = 0;
    /** Origin address */
    private IfacAddress pickUp = null;
    /** Destination address */
    private IfacAddress dropOff = null;
    /** Generate invoice enabled. */
    private boolean generateInvoiceEnabled;
    /** Bill required. */
    private boolean billRequired;
    /** Dispatch data. */
    private Dispatch dispatch;

    /**
     * Constructor.
     */
    public TripData() {
        // Addresses are created before reset(), although reset() would also create them if
        // missing.
        this.pickUp = new IfacAddress();
        this.dropOff = new IfacAddress();

        // reset to default values.
        this.reset();
    }

    /**
     * Resets to default values.
     */
    public void reset() {
        // Only payment, identifier, amount and address fields are reset. generateInvoiceEnabled,
        // billRequired and dispatch keep their values.
        setPaymentMode(PAYMENT_MODE_0);
        setSubscriberId("");
        setUserId("");
        setW2cTripId("");
        setTotalAmount(0);
        setTripAmount(0);
        setExtrasAmount(0);
        setTollsAmount(0);
        setTipsAmount(0);
        // because pickUp could be null when it was not initialized,
        // then instantiate it and call reset to avoid null pointer exceptions.
        if (pickUp == null) {
            pickUp = new IfacAddress();
        }
        // The existing object is reset rather than replaced, so callers holding this address see
        // the reset too.
        this.pickUp.reset();

        // because dropOff could be null when it was not initialized,
        // then instantiate it and call reset to avoid null pointer exceptions.
        if (dropOff == null) {
            dropOff = new IfacAddress();
        }
        this.dropOff.reset();
    }

    /**
     * Sets subscriber identifier.
     * @param subscriberId Subscriber identifier.
     */
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    /**
     * Sets dispatch information.
     * @param dispatch Dispatch information.
     */
    public void setDispatch(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    /**
     * Enables/Disables generate invoice.
     * @param generateInvoiceEnabled true to enable generate invoice.
     */
    public void setGenerateInvoiceEnabled(boolean generateInvoiceEnabled) {
        this.generateInvoiceEnabled = generateInvoiceEnabled;
    }

    /**
     * Sets destination address.
     * @param dropOff Destination address.
     */
    public void setDropOff(IfacAddress dropOff) {
        // Null is accepted here; getDropOff() creates a new address on the next read.
        this.dropOff = dropOff;
    }

    /**
     * Sets payment mode.
     * @param paymentMode One of {@link #PAYMENT_MODE_0}, {@link #PAYMENT_MODE_1}, {@link #PAYMENT_MODE_2}.
     */
    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     * Gets payment mode.
     * @return One of {@link #PAYMENT_MODE_0}, {@link #PAYMENT_MODE_1}, {@link #PAYMENT_MODE_2}.
     */
    public int getPaymentMode() {
        return paymentMode;
    }

    /**
     * Sets user identifier.
     * @param userId User identifier.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Enables/Disables bill required.
     * @param billRequired true to enable bill required.
     */
    public void setBillRequired(boolean billRequired) {
        this.billRequired = billRequired;
    }

    /**
     * Sets origin address.
     * @param pickUp Origin address.
     */
    public void setPickUp(IfacAddress pickUp) {
        // Null is accepted here; getPickUp() creates a new address on the next read.
        this.pickUp = pickUp;
    }

    /**
     * Sets extras amount.
     * @param extrasAmount Extras amount.
     */
    public void setExtrasAmount(int extrasAmount) {
        this.extrasAmount = extrasAmount;
    }

    /**
     * Gets subscriber identifier.
     * @return Subscriber identifier.
     */
    public String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Sets W2C Trip Identifier.
     * @param w2cTripId W2C Trip identifier.
     */
    public void setW2cTripId(String w2cTripId) {
        this.w2cTripId = w2cTripId;
    }

    /**
     * Sets tips amount.
     * @param tipsAmount Tips amount.
     */
    public void setTipsAmount(int tipsAmount) {
        this.tipsAmount = tipsAmount;
    }

    /**
     * Gets user identifier.
     * @return User identifier.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets tolls amount.
     * @param tollsAmount Tolls amount.
     */
    public void setTollsAmount(int tollsAmount) {
        this.tollsAmount = tollsAmount;
    }

    /**
     * Gets W2C Trip identifier.
     * @return W2C Trip identifier.
     */
    public String getW2cTripId() {
        return w2cTripId;
    }

    /**
     * Sets total amount.
     * @param totalAmount Total amount.
     */
    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Gets destination address.
     * @return Destination address.
     */
    public IfacAddress getDropOff() {
        // Never returns null: a missing address is created and kept.
        if (dropOff == null) {
            dropOff = new IfacAddress();
        }
        return dropOff;
    }

    /**
     * Sets trip amount.
     * @param tripAmount Trip amount.
     */
    public void setTripAmount(int tripAmount) {
        this.tripAmount = tripAmount;
    }

    /**
     * Gets extras amount.
     * @return Extras amount.
     */
    public int getExtrasAmount() {
        return extrasAmount;
    }

    /**
     * Gets origin address.
     * @return Origin address.
     */
    public IfacAddress getPickUp() {
        // Never returns null: a missing address is created and kept.
        if (pickUp == null) {
            pickUp = new IfacAddress();
        }
        return pickUp;
    }

    /**
     * Gets tips amount.
     * @return Tips amount.
     */
    public int getTipsAmount() {
        return tipsAmount;
    }

    /**
     * Gets tolls amount.
     * @return Tolls amount.
     */
    public int getTollsAmount() {
        return tollsAmount;
    }

    /**
     * Gets total amount.
     * @return Total amount.
     */
    public int getTotalAmount() {
        return totalAmount;
    }

    /**
     * Gets trip amount.
     * @return Trip amount.
     */
    public int getTripAmount() {
        return tripAmount;
    }

    /**
     * Tells if generate invoice is enabled.
     * @return true if generate invoice enabled.
     */
    public boolean isGenerateInvoiceEnabled() {
        return generateInvoiceEnabled;
    }

    /**
     * Tells if bill is required.
     * @return true if bill is required.
     */
    public boolean isBillRequired() {
        return billRequired;
    }

    /**
     * Gets dispatch data.
     * @return dispatch data.
     */
    public Dispatch getDispatch() {
        return dispatch;
    }

    /**
     * Tells if W2C Trip identifier is set.
     * @return true if not null or not empty.
     */
    public boolean hasW2cTripId() {
        // This is null-safe because setW2cTripId accepts null.
        return w2cTripId != null && !w2cTripId.isEmpty();
    }

    /**
     * Gets trip data in comma-separated values format.
     * <p>
     * Format:
     * <pre>
     * paymentMode (int) {FIELD_SEPARATOR}
     * w2cTripId {FIELD_SEPARATOR}
     * subscriberId {FIELD_SEPARATOR}
     * userId {FIELD_SEPARATOR}
     * totalAmount (int) {FIELD_SEPARATOR}
     * tollsAmount (int) {FIELD_SEPARATOR}
     * tipsAmount (int) {FIELD_SEPARATOR}
     * pickUp.city {FIELD_SEPARATOR}
     * pickUp.streetName {FIELD_SEPARATOR}
     * pickUp.streetNumber {FIELD_SEPARATOR}
     * dropOff.city {FIELD_SEPARATOR}
     * dropOff.streetName {FIELD_SEPARATOR}
     * dropOff.streetNumber
     * </pre>
     * </p>
     * @return Trip data in comma-separated values format.
     */
    public String toCsv() {
        // Produces 13 fields in the Javadoc order. tripAmount and extrasAmount are not included.
        String csv = "";
        // Locale.US keeps the digits ASCII whatever the device locale is. Example: mode 1, trip
        // "T7", subscriber "S1", user "U2" and amounts 1500, 0, 200 give "1,T7,S1,U2,1500,0,200,"
        // followed by the six address parts.
        csv += String.format(Locale.US, "%d", getPaymentMode());
        csv += FIELD_SEPARATOR;
        csv += getW2cTripId();
        csv += FIELD_SEPARATOR;
        csv += getSubscriberId();
        csv += FIELD_SEPARATOR;
        csv += getUserId();
        csv += FIELD_SEPARATOR;
        csv += String.format(Locale.US, "%d", getTotalAmount());
        csv += FIELD_SEPARATOR;
        csv += String.format(Locale.US, "%d", getTollsAmount());
        csv += FIELD_SEPARATOR;
        csv += String.format(Locale.US, "%d", getTipsAmount());
        csv += FIELD_SEPARATOR;
        // Commas inside address parts become spaces, so the field count stays at 13: city "Lima,
        // Centro" is written "Lima  Centro".
        csv += getPickUp().getCity().replace(FIELD_SEPARATOR, " ");
        csv += FIELD_SEPARATOR;
        csv += getPickUp().getStreetName().replace(FIELD_SEPARATOR, " ");
        csv += FIELD_SEPARATOR;
        csv += getPickUp().getStreetNumber().replace(FIELD_SEPARATOR, " ");
        csv += FIELD_SEPARATOR;
        csv += getDropOff().getCity().replace(FIELD_SEPARATOR, " ");
        csv += FIELD_SEPARATOR;
        csv += getDropOff().getStreetName().replace(FIELD_SEPARATOR, " ");
        csv += FIELD_SEPARATOR;
        csv += getDropOff().getStreetNumber().replace(FIELD_SEPARATOR, " ");
        return csv;
    }

    @Override
    public String toString() {
        // Fields are read directly, so a null address prints as "null" instead of being created.
        return "TripData{" +
                "paymentMode=" + paymentMode +
                ", subscriberId='" + subscriberId + '\'' +
                ", userId='" + userId + '\'' +
                ", w2CTripId='" + w2cTripId + '\'' +
                ", totalAmount=" + totalAmount +
                ", tripAmount=" + tripAmount +
                ", extrasAmount=" + extrasAmount +
                ", tollsAmount=" + tollsAmount +
                ", tipsAmount=" + tipsAmount +
                ", pickUp=" + pickUp +
                ", dropOff=" + dropOff +
                ", generateInvoiceEnabled=" + generateInvoiceEnabled +
                ", billRequired=" + billRequired +
                ", dispatch=" + dispatch +
                '}';
    }
}
