/*
 * Maps rows of a monthly statistics query onto MonthlyStats objects. The static constants name the
 * seven result columns and tie each one to MonthlyStats. The overridden a methods delegate to
 * newInstance and bindCursor. bindCursor looks each column up by name on every call, so the column
 * order of the query does not matter.
 */
package ifac.td.taxi.model.stats;

import android.database.Cursor;

import com.raizlabs.android.dbflow.e.b.a.e;
import com.raizlabs.android.dbflow.e.b.a.h;
import com.raizlabs.android.dbflow.f.l;

/**
 * Query model adapter for {@link MonthlyStats}.
 */

public final class MonthSummaryAdapter extends l {
    /**
     * Column handles for the result columns that bindCursor reads. TOTAL, which bindCursor reads
     * as a float, is built from a different property class than the six integer columns.
     */
    public final static e TOTAL =
            new e(MonthlyStats.class, "total");
    public final static h MONTH_DIFFERENCE =
            new h(MonthlyStats.class, "month_difference");
    public final static h MONTH =
            new h(MonthlyStats.class, "month");
    public final static h DISTANCE_HIRED =
            new h(MonthlyStats.class, "distance_hired");
    public final static h DISTANCE_FREE =
            new h(MonthlyStats.class, "distance_free");
    public final static h TIME_HIRED =
            new h(MonthlyStats.class, "time_hired");
    public final static h TIME_ON =
            new h(MonthlyStats.class, "time_on");

    public MonthSummaryAdapter(com.raizlabs.android.dbflow.config.d_2 databaseHolder,
                               com.raizlabs.android.dbflow.config.c_2 databaseConfig) {
        super(databaseConfig);
    }

    /**
     * Reports MonthlyStats as the model class, matching what newInstance creates and what
     * a(Cursor, Object) casts to.
     */
    @Override
    public final Class<MonthlyStats> x() {
        return MonthlyStats.class;
    }

    /**
     * Fills every field of model from the cursor's current row, so the caller must have moved the
     * cursor onto a row first. Each field is assigned on both branches, so a reused model never
     * keeps a value from an earlier row.
     */
    public final void bindCursor(Cursor cursor, MonthlyStats model) {
        // getColumnIndex gives -1 when the query did not select the column. Both that case and a
        // SQL NULL fall back to 0, so a row with total NULL and month 3 binds as total 0.0 and
        // month 3.
        int index_total = cursor.getColumnIndex("total");
        if (index_total != -1 && !cursor.isNull(index_total)) {
            // total is the only column read with getFloat; the remaining six go through getInt.
            model.total = cursor.getFloat(index_total);
        } else {
            model.total = 0;
        }
        int index_month_difference = cursor.getColumnIndex("month_difference");
        if (index_month_difference != -1 && !cursor.isNull(index_month_difference)) {
            model.monthDifference = cursor.getInt(index_month_difference);
        } else {
            model.monthDifference = 0;
        }
        int index_month = cursor.getColumnIndex("month");
        if (index_month != -1 && !cursor.isNull(index_month)) {
            model.month = cursor.getInt(index_month);
        } else {
            model.month = 0;
        }
        int index_distance_hired = cursor.getColumnIndex("distance_hired");
        if (index_distance_hired != -1 && !cursor.isNull(index_distance_hired)) {
            model.distanceHired = cursor.getInt(index_distance_hired);
        } else {
            model.distanceHired = 0;
        }
        int index_distance_free = cursor.getColumnIndex("distance_free");
        if (index_distance_free != -1 && !cursor.isNull(index_distance_free)) {
            model.distanceFree = cursor.getInt(index_distance_free);
        } else {
            model.distanceFree = 0;
        }
        int index_time_hired = cursor.getColumnIndex("time_hired");
        if (index_time_hired != -1 && !cursor.isNull(index_time_hired)) {
            model.timeHired = cursor.getInt(index_time_hired);
        } else {
            model.timeHired = 0;
        }
        int index_time_on = cursor.getColumnIndex("time_on");
        if (index_time_on != -1 && !cursor.isNull(index_time_on)) {
            model.timeOn = cursor.getInt(index_time_on);
        } else {
            model.timeOn = 0;
        }
    }

    /**
     * Untyped entry point that casts before binding; passing a model of another type throws
     * ClassCastException.
     */
    @Override
    public void a(Cursor cursor, Object model) {
        bindCursor(cursor, (MonthlyStats) model);
    }

    public final MonthlyStats newInstance() {
        return new MonthlyStats();
    }

    /**
     * Untyped factory that returns a fresh MonthlyStats through newInstance.
     */
    @Override
    public Object a() {
        return newInstance();
    }
}
