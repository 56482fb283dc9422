/*
 * Stores two trips for today in the latest shift, opens the statistics screen and reads the line
 * chart of its daily fragment. Data loads off the main thread, so the test idles the main looper
 * until the chart has data. It then checks the last of 30 values against the trips' total.
 */
package ifac.td.taxi.view.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;

import ifac.td.taxi.R;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.model.trip.builder.InvoiceLineBuilder;
import ifac.td.taxi.state.StateRecorder;
import ifac.td.taxi.view.statistic.chart.DailyStatisticFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    @Test
    public void dailyChartShowsTodaysStoredTripsAsItsLastValue() throws InterruptedException {
        StateRecorder.setIdle(false);
        int shiftId = TripRepository.findLatest().id;
        // as BravoService.saveInvoice stores a finished trip
        for (int total : new int[]{1830, 1200}) {
            // The totals 1830 and 1200, passed as paymentMode, add up to 3030, which the chart is
            // expected to show as 30.30.
            new InvoiceLineBuilder().timestamp(System.currentTimeMillis()).paymentMode(total).lastInvoice(shiftId)
                    .dispatchState("CASH").build().b();
        }

        StatisticActivity activity = Robolectric.setupActivity(StatisticActivity.class);
        Fragment daily = null;
        // The fragment is found by type among those the activity's support fragment manager holds.
        // If none matches, daily stays null and the next line fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DailyStatisticFragment) daily = fragment;
        }
        LineChartView chart = (LineChartView) daily.getView().findViewById(R.id.linechart);
        // Makes up to 200 passes of 10 ms each, about two seconds, running posted work on the main
        // looper each pass.
        for (int i = 0; i < 200 && chart.getData().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!chart.getData().isEmpty());
        ChartSet days = chart.getData().get(0);
        // There are thirty points, the last one for today. Index 29 is the sum of both trips, and
        // index 28 is the day before, with nothing stored.
        assertEquals(30, days.size());
        assertEquals(30.30f, days.getValue(29), 0.001f);
        assertEquals(0f, days.getValue(28), 0.001f);
    }
}
