/*
 * Gives map screens a narrow set of calls onto the TripDataEditor obtained from Injector at
 * construction. Each method delegates one-to-one: reading or replacing the current trip, updating
 * its coordinates, setting the fare and extra-fare routes, clearing the flag and clearing the
 * trip.
 */
package ifac.td.taxi.view.map;

import com.td.taxi.IfacAddress;
import com.td.taxi.TripData;

import ifac.td.taxi.data.TripDataEditor;
import ifac.td.taxi.di.Injector;

public class MapController {


    private TripDataEditor store;

    /**
     * Default constructor.
     */
    public MapController() {
        store = Injector.provideTripDataEditor();
    }

    /**
     * Gets Current.
     *
     */
    public TripData getCurrent() {
        return store.getTripData();
    }

    /**
     * All six ints go to updateTrip in the order received.
     */
    public void setBounds(int lat1, int lon1, int lat2, int lon2, int tat1, int tot1) {
        store.updateTrip(lat1, lon1, lat2, lon2, tat1, tot1);
    }

    public void pushRoute(IfacAddress ifacRouteBean) {
        store.setExtraFare(ifacRouteBean);
    }

    public void setCurrent(TripData statSaveBean) {
        store.setTripData(statSaveBean);
    }

    /**
     * Stop.
     */
    public void stop() {
        store.setFlag(false);
    }

    public void setRoute(IfacAddress route) {
        store.setFare(route);
    }

    /**
     * Reset.
     */
    public void reset() {
        store.clearTrip();
    }
}
