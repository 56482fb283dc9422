package ifac.td.taxi.cache;

import ifac.td.taxi.data.TripDataManager;

/**
 * A trip that starts without a dispatch: the stored trip data drops the previous trip's ids and
 * dispatch.
 */
public class TripSaveTask implements Runnable {
    @Override
    public void run() {
        TripDataManager.getInstance().clearTrip();
    }
}
