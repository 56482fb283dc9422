/*
 * Maps rows of a daily statistics query onto DailyStats objects. The static constants name the
 * seven result columns against DailyStats. The overridden a methods delegate to newInstance and
 * bindCursor. Columns are found by name on each bind, so their order in the query is free.
 */
package ifac.td.taxi.model.stats;

import android.database.Cursor;

import com.raizlabs.android.dbflow.e.b.a.e;
import com.raizlabs.android.dbflow.e.b.a.h;
import com.raizlabs.android.dbflow.f.l;

/**
 * Query model adapter for {@link DailyStats}.
 */

public final class SummaryAdapter extends l {
    /**
     * Column handles for the columns that bindCursor reads. TOTAL, read as a float, uses a
     * different property class than the six integer ones.
     */
    public final static e TOTAL =
            new e(DailyStats.class, "total");
    public final static h DAY_DIFFERENCE =
            new h(DailyStats.class, "day_difference");
    public final static h LABEL =
            new h(DailyStats.class, "label");
    public final static h DISTANCE_HIRED =
            new h(DailyStats.class, "distance_hired");
    public final static h DISTANCE_FREE =
            new h(DailyStats.class, "distance_free");
    public final static h TIME_HIRED =
            new h(DailyStats.class, "time_hired");
    public final static h TIME_ON =
            new h(DailyStats.class, "time_on");

    public SummaryAdapter(com.raizlabs.android.dbflow.config.d_2 databaseHolder,
                          com.raizlabs.android.dbflow.config.c_2 databaseConfig) {
        super(databaseConfig);
    }

    /**
     * Gives DailyStats as the model class, the same type that newInstance builds and that
     * a(Cursor, Object) casts to.
     */
    @Override
    public final Class<DailyStats> x() {
        return DailyStats.class;
    }

    /**
     * Writes all seven DailyStats fields from the current cursor row, which the caller must
     * already have positioned. Every field is set on both branches, so a reused instance carries
     * nothing over from a previous row.
     */
    public final void bindCursor(Cursor cursor, DailyStats model) {
        // A column the query did not select gives index -1; that case and a NULL value both become
        // 0. For example, day_difference NULL with label 4 binds as dayDifference 0 and label 4.
        int index_total = cursor.getColumnIndex("total");
        if (index_total != -1 && !cursor.isNull(index_total)) {
            model.total = cursor.getFloat(index_total);
        } else {
            model.total = 0;
        }
        int index_day_difference = cursor.getColumnIndex("day_difference");
        if (index_day_difference != -1 && !cursor.isNull(index_day_difference)) {
            model.dayDifference = cursor.getInt(index_day_difference);
        } else {
            model.dayDifference = 0;
        }
        // label is read with getInt like the other counters; only total uses getFloat.
        int index_label = cursor.getColumnIndex("label");
        if (index_label != -1 && !cursor.isNull(index_label)) {
            model.label = cursor.getInt(index_label);
        } else {
            model.label = 0;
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
     * Casts the untyped model to DailyStats; any other type throws ClassCastException.
     */
    @Override
    public void a(Cursor cursor, Object model) {
        bindCursor(cursor, (DailyStats) model);
    }

    public final DailyStats newInstance() {
        return new DailyStats();
    }

    /**
     * Untyped factory that delegates to newInstance.
     */
    @Override
    public Object a() {
        return newInstance();
    }
}
