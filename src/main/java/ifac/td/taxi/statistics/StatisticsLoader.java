/*
 * Runs one raw SQL query over trips and shifts, grouped by how many days or months back each
 * started, and spreads the grouped rows into fixed-length arrays before posting them on the
 * default EventBus. run() first fills the labels by stepping a Calendar backwards, so the last
 * slot is today or this month, and each row then lands in slot count - 1 - difference, which lines
 * it up with its label. An instance keeps only its kind; any kind other than 3 or 4 is treated as
 * the 7-day page.
 */
package ifac.td.taxi.statistics;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.f.l;

import ifac.td.taxi.model.stats.DailyStats;
import ifac.td.taxi.model.stats.MonthSummaryAdapter;
import ifac.td.taxi.model.stats.MonthlyStats;
import ifac.td.taxi.model.stats.SummaryAdapter;
import ifac.td.taxi.statistic.entry.StatisticEntry;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.statistic.chart2.ChartData;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Builds the chart of one statistics page from the stored trips and shifts and posts it in a
 * StatisticEntry carrying the kind: 2 the last 7 days, 3 the last 30 days, 4 the last 12 months,
 * oldest first. Per day or month: the first series is the amount of the trips started then, the
 * second their hired distance and the third the free distance of the shifts started then, in km.
 */
public class StatisticsLoader implements Runnable {
    /**
     * Arguments for SQLite's date functions, not a column: startTrip is divided by 1000 and read
     * as unix seconds in local time, so it ends up inside julianday(...) or strftime('%Y', ...).
     */
    private static final String TRIP_DATE = "`startTrip` / 1000, 'unixepoch', 'localtime'";
    /**
     * The shift's date column is passed as is, with no unixepoch or localtime modifier, so it must
     * already be a date text SQLite can parse.
     */
    private static final String SHIFT_DATE = "`startDate`";

    /**
     * 4 selects months, 3 thirty days, anything else seven days.
     */
    private final int kind;

    public StatisticsLoader(int kind) {
        this.kind = kind;
    }

    /**
     * Whole days between today's local midnight and the date's midnight: a trip today gives 0,
     * yesterday at 23:00 gives 1, and a future date gives a negative value that the BETWEEN filter
     * drops.
     */
    private static String dayDifference(String date) {
        return "CAST(julianday('now', 'localtime', 'start of day') - julianday(" + date + ", 'start of day') AS INTEGER)";
    }

    /**
     * Years apart times 12 plus months apart: a date in November of last year, seen in February,
     * gives 12 + 2 - 11 = 3.
     */
    private static String monthDifference(String date) {
        return "((strftime('%Y', 'now', 'localtime') - strftime('%Y', " + date + ")) * 12"
                + " + strftime('%m', 'now', 'localtime') - strftime('%m', " + date + "))";
    }

    /**
     * One row per day or month back from now, up to count - 1 back.
     */
    private static String query(boolean monthly) {
        String column = monthly ? "month_difference" : "day_difference";
        String tripDifference = monthly ? monthDifference(TRIP_DATE) : dayDifference(TRIP_DATE);
        String shiftDifference = monthly ? monthDifference(SHIFT_DATE) : dayDifference(SHIFT_DATE);
        // UNION ALL puts trips and shifts in the same four columns, each filling only its own
        // measures with 0 in the others; shifts count only when both free-distance readings are
        // non-negative. The bound argument arrives as text, and the CAST makes the upper bound
        // compare as a number.
        return "SELECT SUM(total) AS total, " + column + ", SUM(distance_hired) AS distance_hired,"
                + " SUM(distance_free) AS distance_free FROM ("
                + "SELECT `totalAmount` / 100.0 AS total, " + tripDifference + " AS " + column
                + ", `distance` AS distance_hired, 0 AS distance_free FROM " + FlowManager.a(Trip.class)
                + " UNION ALL SELECT 0, " + shiftDifference + ", 0, `distanceFreeEnd` - `distanceFreeStart` FROM "
                + FlowManager.a(Shift.class) + " WHERE `distanceFreeStart` >= 0 AND `distanceFreeEnd` >= 0"
                + ") WHERE " + column + " BETWEEN 0 AND CAST(? AS INTEGER) GROUP BY " + column;
    }

    @Override
    public void run() {
        boolean monthly = kind == 4;
        // 12 months, 30 days or 7 days, and the bound passed to the query is count - 1.
        int count = monthly ? 12 : kind == 3 ? 30 : 7;
        String[] labels = new String[count];
        float[] totals = new float[count];
        float[] hired = new float[count];
        float[] free = new float[count];

        Calendar calendar = Calendar.getInstance();
        String[] months = new DateFormatSymbols().getShortMonths();
        for (int back = 0; back < count; back++) {
            // On the 3rd of a 30-day month, the 7-day labels read 27, 28, 29, 30, 1, 2, 3.
            labels[count - 1 - back] = monthly ? months[calendar.get(Calendar.MONTH)]
                    : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            calendar.add(monthly ? Calendar.MONTH : Calendar.DAY_OF_MONTH, -1);
        }

        // The query models are filled by their adapters, which need neither holder nor database.
        l adapter = monthly ? new MonthSummaryAdapter(null, null) : new SummaryAdapter(null, null);
        // The cursor is closed by try-with-resources; days or months with no rows keep 0 in every
        // series.
        try (Cursor cursor = FlowManager.getWritableDatabaseForTable(Trip.class).database
                .rawQuery(query(monthly), new String[]{String.valueOf(count - 1)})) {
            while (cursor.moveToNext()) {
                Object row = adapter.a();
                adapter.a(cursor, row);
                int index;
                if (monthly) {
                    MonthlyStats month = (MonthlyStats) row;
                    // The query keeps differences between 0 and count - 1, so the index stays in
                    // range, and a difference of 0 fills the last slot.
                    index = count - 1 - month.monthDifference;
                    totals[index] = month.total;
                    // Distances are divided by 10 to give the km the series carry.
                    hired[index] = month.distanceHired / 10f;
                    free[index] = month.distanceFree / 10f;
                } else {
                    DailyStats day = (DailyStats) row;
                    index = count - 1 - day.dayDifference;
                    totals[index] = day.total;
                    hired[index] = day.distanceHired / 10f;
                    free[index] = day.distanceFree / 10f;
                }
            }
        }

        // Only the amounts set the maximum, rounded up to a whole number below; the distance
        // series do not raise it.
        float max = 0;
        for (float total : totals) {
            max = Math.max(max, total);
        }
        ChartData chart = new ChartData();
        chart.setLabels(labels);
        chart.setFirstSeries(totals);
        chart.setSecondSeries(hired);
        chart.setThirdSeries(free);
        chart.setColumnCount(count);
        chart.setMaxValue((int) Math.ceil(max));
        // The newest column, today or this month, starts selected.
        chart.setSelectedIndex(count - 1);
        // Posted on the thread that called run(), for whichever subscriber shows the page of this
        // kind.
        EventBus.getDefault().post(new StatisticEntry(chart, kind));
    }
}
