package ifac.td.taxi.data;

import com.td.taxi.IfacAddress;
import com.td.taxi.TripData;

import ifac.td.taxi.billing.model.billing.Dispatch;

public interface TripDataEditor {
    /**
     * Updates the total amount needed for the transaction.
     *
     * @param totalPassengers Total amount for the transaction
     */
    void setPassengers(int totalPassengers);

    /**
     * Updates the trip data.
     *
     * @param paymentMode Payment mode to store
     * @param tripAmount Trip amount meter
     * @param extrasAmount Any other kind of extra charges not related to trip
     * @param totalAmount Total transaction amount
     */
    void updateTrip(int paymentMode, int tripAmount, int extrasAmount, int totalAmount, int tipsAmount, int tollsAmount);

    /**
     * Updates the {@link IfacAddress}.
     *
     * @param fare {@link IfacAddress}
     */
    void setFare(IfacAddress fare);

    /**
     * Updates the {@link TripData}.
     *
     * @param tripData {@link TripData}
     */
    void setTripData(TripData tripData);

    /**
     * Updates the {@link Dispatch}.
     *
     * @param state {@link Dispatch}
     */
    void setState(Dispatch state);

    /**
     * Updates the @{@link boolean} flag.
     *
     * @param flag Flag that sets generateInvoiceEnabled value
     */
    void setFlag(boolean flag);

    /**
     * Returns the current @{@link TripData}.
     *
     * @return TripData Trip data object
     */
    TripData getTripData();

    /**
     * Updates the {@link IfacAddress}.
     *
     * @param extraFare {@link IfacAddress}
     */
    void setExtraFare(IfacAddress extraFare);

    void setReturnFlag(boolean boo);

    /**
     * Clears the Id-s, the bill required flag and the {@link Dispatch} state.
     */
    void clearTrip();
}
