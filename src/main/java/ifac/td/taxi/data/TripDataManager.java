package ifac.td.taxi.data;

import com.google.gson.Gson;
import com.td.taxi.DebugLog;
import com.td.taxi.IfacAddress;
import com.td.taxi.TripData;

import ifac.td.taxi.app.App;
import ifac.td.taxi.billing.model.billing.Dispatch;
import ifac.td.taxi.prefs.PrefsHelper;

/**
 * Singleton that acts as a manager for current {@link TripData}.
 */
public class TripDataManager implements TripDataEditor {

    private static final String TRIP_DATA_KEY = "TRIP_DATA";

    private static TripDataManager instance;
    private static final Gson gson = new Gson();

    private static String TAG = "DataManager";
    private TripData tripData = null;

    private TripDataManager() {}

    private void ensureLoaded() {
        if(tripData == null) {
            loadTripData();
        }
    }

    private void saveTripData(){
        String json = gson.toJson(tripData);
        PrefsHelper.saveString(App.getInstance(), json, TRIP_DATA_KEY);
        DebugLog.debug(TAG, "saveTripData " + json);
    }

    private void loadTripData(){
        String json = PrefsHelper.readStringSafe(App.getInstance(), TRIP_DATA_KEY);
        DebugLog.debug(TAG, "loadTripData " + json);
        if(json != null) {
            tripData = gson.fromJson(json, TripData.class);
        } else {
            tripData = new TripData();
        }
    }

    /**
     * Updates the total amount needed for the transaction.
     *
     * @param totalPassengers Total amount for the transaction
     */
    @Override
    public void setPassengers(int totalPassengers) {
        ensureLoaded();
        if (tripData.getTotalAmount() != totalPassengers) {
            tripData.setTotalAmount(totalPassengers);
            saveTripData();
        }
    }

    /**
     * Updates the trip data.
     *
     * @param paymentMode Payment mode to store
     * @param tripAmount Trip amount meter
     * @param extrasAmount Any other kind of extra charges not related to trip
     * @param totalAmount Total transaction amount
     */
    @Override
    public void updateTrip(int paymentMode, int tripAmount, int extrasAmount, int totalAmount, int tipsAmount, int tollsAmount) {
        ensureLoaded();

        switch (paymentMode) {
            case 1:
                tripData.setPaymentMode(1);
                tripData.setGenerateInvoiceEnabled(false);
                break;
            case 2:
                tripData.setPaymentMode(2);
                tripData.setGenerateInvoiceEnabled(true);
                break;
            default:
                tripData.setPaymentMode(0);
                tripData.setGenerateInvoiceEnabled(true);
                break;
            }

        tripData.setTripAmount(tripAmount);
        tripData.setExtrasAmount(extrasAmount);
        tripData.setTotalAmount(totalAmount);
        tripData.setTipsAmount(tipsAmount);
        tripData.setTollsAmount(tollsAmount);

        saveTripData();
    }

    /**
     * Updates the {@link IfacAddress}.
     *
     * @param fare {@link IfacAddress}
     */
    @Override
    public void setFare(IfacAddress fare) {
        ensureLoaded();
        tripData.setDropOff(fare);
        saveTripData();
    }

    /**
     * Updates the {@link TripData}.
     *
     * @param tripData {@link TripData}
     */
    @Override
    public void setTripData(TripData tripData) {
        this.tripData = tripData;
        saveTripData();
    }

    /**
     * Updates the {@link Dispatch}.
     *
     * @param state {@link Dispatch}
     */
    @Override
    public void setState(Dispatch state) {
        ensureLoaded();
        tripData.setDispatch(state);
        saveTripData();
    }

    /**
     * Updates the @{@link boolean} flag.
     *
     * @param flag Flag that sets generateInvoiceEnabled value
     */
    @Override
    public void setFlag(boolean flag) {
        ensureLoaded();
        tripData.setGenerateInvoiceEnabled(flag);
        saveTripData();
    }

    /**
     * Returns the current @{@link TripData}.
     *
     * @return TripData Trip data object
     */
    @Override
    public TripData getTripData() {
        ensureLoaded();
        return tripData;
    }

    /**
     * Updates the {@link IfacAddress}.
     *
     * @param fare {@link IfacAddress}
     */
    @Override
    public void setExtraFare(IfacAddress fare) {
        ensureLoaded();
        tripData.setPickUp(fare);
        saveTripData();
    }

    @Override
    public void setReturnFlag(boolean returnInInterCity) {
        ensureLoaded();
        tripData.setBillRequired(returnInInterCity);
        saveTripData();
    }

    @Override
    public void clearTrip() {
        ensureLoaded();
        tripData.setW2cTripId("");
        tripData.setSubscriberId("");
        tripData.setUserId("");
        tripData.setBillRequired(false);
        tripData.setDispatch(null);
        saveTripData();
    }

    /**
     * Fetches or creates the current instance of {@link TripDataManager}.
     *
     * @return Instance of {@link TripDataManager}
     */
    public static TripDataManager getInstance() {

        return instance != null ? instance : (instance = new TripDataManager());
    }
}
