/*
 * Writes two trips into the latest shift, opens the shift summary and checks that the shift shows
 * one row whose total is the sum of both trips. Clicking that row yields the detail intent. Before
 * the detail screen is built from it, the summary is paused and stopped and BravoService is bound
 * by hand. The detail screen's second and third grid buttons then write resumen.csv to external
 * storage and send it, and the file's rows are checked. Data loads off the main thread, so each
 * step waits with await, which runs the main looper between short sleeps.
 */
package ifac.td.taxi.view.shiftsummarycollection.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import de.codecrafters.tableview.j;

import ifac.td.taxi.R;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.model.trip.builder.InvoiceLineBuilder;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.state.StateRecorder;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.view.shiftsummarydetail.view.ShiftDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShiftSummaryActivityTest {

    /**
     * Makes up to 200 passes of 10 ms, about two seconds, idling the main looper each time so
     * posted results reach the views. It fails the test if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // as BravoService.saveInvoice stores a finished trip
    private static void saveTrip(int shiftId, int receipt, int total, String payment) {
        // The 123 given to retryAttempts is what shows up as 12.30 km in the export, and the "D7"
        // given to location shows up as the dispatch number. The total is passed to both
        // paymentMode and fare.
        new InvoiceLineBuilder().receipt(receipt).timestamp(System.currentTimeMillis()).paymentMode(total)
                .fare(total).lastInvoice(shiftId).dispatchState(payment).tariffs("T1").retryAttempts(123).location("D7")
                .startTime(BravoService.reorderDigits("02/05/17 06:30:00"))
                .endTime(BravoService.reorderDigits("02/05/17 06:45:00")).build().b();
    }

    @Test
    public void closedShiftIsListedWithItsTotalAndItsDetailExportsEachTrip() throws Exception {
        // The trips are written between setIdle(false) and setIdle(true), with the shift id taken
        // from TripRepository.findLatest in between.
        StateRecorder.setIdle(false);
        int shiftId = TripRepository.findLatest().id;
        // Totals are in cents: 1830 and 1200 add up to 3030, which the summary row shows as 30.30.
        saveTrip(shiftId, 11, 1830, "CASH");
        saveTrip(shiftId, 12, 1200, "CC");
        StateRecorder.setIdle(true);

        ActivityController<ShiftSummaryActivity> screen = Robolectric.buildActivity(ShiftSummaryActivity.class).setup();
        ShiftSummaryActivity summary = screen.get();
        @SuppressWarnings("unchecked") j<Shift> shifts = (j<Shift>) summary.findViewById(R.id.tableView);
        await(() -> shifts.e() != null);
        assertEquals(1, shifts.e().getCount());
        // The rows are read as a ListView from the table's child at index 1. Each row view is
        // built from the adapter rather than taken from the list's laid-out children.
        ListView rows = (ListView) shifts.getChildAt(1);
        ViewGroup row = (ViewGroup) shifts.e().getView(0, null, rows);
        // The fourth cell holds the total. The comma is turned into a dot so the check passes
        // whatever decimal separator the locale gives.
        assertEquals("30.30", ((TextView) row.getChildAt(3)).getText().toString().replace(',', '.'));

        // Clicking the first row must start the detail screen with the shift id under
        // Shift.SHIFT_ID_KEY.
        rows.performItemClick(row, 0, 0);
        Intent detail = shadowOf(summary).getNextStartedActivity();
        assertEquals(shiftId, detail.getIntExtra(Shift.SHIFT_ID_KEY, -1));
        // Takes the summary out of the foreground, as leaving it for the detail screen would.
        screen.pause().stop();
        BravoService service = Robolectric.buildService(BravoService.class).create().get();
        // From here on, binding to BravoService from this application hands back the binder of the
        // service created above, so the detail screen gets a working service.
        shadowOf(summary.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(summary, BravoService.class), service.onBind(new Intent()));
        ShiftDetailActivity activity = Robolectric.buildActivity(ShiftDetailActivity.class, detail).setup().get();
        j<?> trips = activity.findViewById(R.id.tableView);
        await(() -> trips.e() != null);
        // The detail screen shows one row per trip, so two here.
        assertEquals(2, trips.e().getCount());

        GridView buttons = activity.findViewById(R.id.buttonGridTrips);
        // Button 1 exports the file. The started ACTION_VIEW intent is awaited, and only then is
        // the file read from external storage.
        buttons.getAdapter().getView(1, null, buttons).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The file is decoded as UTF-16 and split on LF, with an optional CR before each. Row 0 is
        // not checked; rows 1 and 2 are the trips in receipt order.
        String[] csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "resumen.csv").toPath()),
                StandardCharsets.UTF_16).split("\r?\n");
        // receipt, start, end, ..., total
        assertTrue(csv[1], csv[1].startsWith("11,02/05/17 06:30,02/05/17 06:45,") && csv[1].matches(".*,18\\.30\\D*,"));
        // dispatch number, distance in tenths of a km, ..., tariffs
        assertTrue(csv[1], csv[1].contains(",Despacho - D7,12.30 km,,,,,T1,"));
        // The pattern requires the row to end with a comma and to contain ",12.00" with no digit
        // after it up to that end. So 1200 cents must appear as 12.00, just as receipt 11's 1830
        // had to appear as 18.30.
        assertTrue(csv[2], csv[2].startsWith("12,02/05/17 06:30,02/05/17 06:45,") && csv[2].matches(".*,12\\.00\\D*,"));

        // Button 2 sends the same file: the ACTION_SEND intent must carry a stream whose text ends
        // in /resumen.csv.
        buttons.getAdapter().getView(2, null, buttons).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/resumen.csv"));
    }
}
