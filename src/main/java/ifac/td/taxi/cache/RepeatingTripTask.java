package ifac.td.taxi.cache;

import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.model.trip.builder.SummaryBuilder;
import ifac.td.taxi.trip.Shift;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens a new shift: the next id, started now, with its totalizers unset (-1) until the meter
 * sends them.
 */
public class RepeatingTripTask implements Runnable {
    /**
     * The shift dates' form, e.g. "2017-05-02 06:00".
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    @Override
    public void run() {
        Shift latest = TripRepository.findLatest();
        new SummaryBuilder()
                .setSummaryId(latest == null ? 1 : latest.id + 1)
                .setTitle(now())
                .build()
                .b();
    }
}
