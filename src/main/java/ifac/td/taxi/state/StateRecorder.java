package ifac.td.taxi.state;

import com.td.taxi.DebugLog;

import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.cache.RepeatingTripTask;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;

/**
 * Records the driver's shifts as the meter goes on and off duty. A shift is open while it has no
 * end date.
 */
public class StateRecorder {
    private static final String TAG = "shift";

    private StateRecorder() {
    }

    private static boolean isOpen(Shift shift) {
        return shift != null && (shift.endDate == null || shift.endDate.isEmpty());
    }

    /**
     * The meter goes on duty: a new shift opens, after closing one left open, and the meter is
     * asked for its totalizers (the first answer starts the shift's figures, the next ends them).
     */
    public static void record(String meterSerial) {
        setIdle(true);
        new RepeatingTripTask().run();
        BluetoothLink.askBtTotalizers();
        DebugLog.debug(TAG, "shift " + TripRepository.findLatest().id + " opened, meter " + meterSerial);
    }

    /**
     * Off duty closes the open shift with its end date and the sum of its trips, and asks the
     * meter for its closing totalizers. On duty opens a shift when none is open.
     */
    public static void setIdle(boolean idle) {
        Shift latest = TripRepository.findLatest();
        if (idle && isOpen(latest)) {
            int amount = 0;
            for (Trip trip : ServiceRepository.findByIdAndActive(latest.id, false)) {
                amount += trip.totalAmount;
            }
            latest.amount = amount;
            latest.endDate = RepeatingTripTask.now();
            latest.d();
            BluetoothLink.askBtTotalizers();
        } else if (!idle && !isOpen(latest)) {
            new RepeatingTripTask().run();
        }
    }
}
