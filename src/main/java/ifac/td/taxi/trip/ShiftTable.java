/*
 * Maps Shift objects to the `Shift` table for DBFlow. It declares one property per column, returns
 * the CREATE and INSERT SQL, binds a Shift's fields to statements and ContentValues, and fills a
 * Shift back from a Cursor. The columns keep one fixed order, id first and timeOnEnd last, in
 * ALL_COLUMN_PROPERTIES, both SQL strings and every bind and load method, so the twelve
 * placeholders line up with the fields. Each cascade method runs the base-class step on the shift
 * first and then visits its trips through getTrips, which may run a trip query when the shift
 * holds none. The Object overrides at the end cast to Shift and forward to the named methods.
 */
package ifac.td.taxi.trip;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.c_2;
import com.raizlabs.android.dbflow.config.d_2;
import com.raizlabs.android.dbflow.e.b.a.f;
import com.raizlabs.android.dbflow.e.b.a.h;
import com.raizlabs.android.dbflow.e.b.a.k;
import com.raizlabs.android.dbflow.e.b.u;
import com.raizlabs.android.dbflow.e.b.v;
import com.raizlabs.android.dbflow.f.b.g;
import com.raizlabs.android.dbflow.f.i;

import java.util.Iterator;

public final class ShiftTable extends i {
    /**
     * Each property pairs Shift.class with a column name; the int columns are typed h and the two
     * date strings k<String>.
     */
    public static final h ID = new h(Shift.class, "id");

    public static final k<String> START_DATE = new k<>(Shift.class, "startDate");

    public static final k<String> END_DATE = new k<>(Shift.class, "endDate");

    public static final h AMOUNT = new h(Shift.class, "amount");

    public static final h DISTANCE_HIRED_START = new h(Shift.class, "distanceHiredStart");

    public static final h DISTANCE_FREE_START = new h(Shift.class, "distanceFreeStart");

    public static final h TIME_HIRED_START = new h(Shift.class, "timeHiredStart");

    public static final h TIME_ON_START = new h(Shift.class, "timeOnStart");

    public static final h DISTANCE_HIRED_END = new h(Shift.class, "distanceHiredEnd");

    public static final h DISTANCE_FREE_END = new h(Shift.class, "distanceFreeEnd");

    public static final h TIME_HIRED_END = new h(Shift.class, "timeHiredEnd");

    public static final h TIME_ON_END = new h(Shift.class, "timeOnEnd");

    /**
     * Lists the twelve properties in the same order as the CREATE and INSERT column lists. s()
     * returns this very array, so a column added to the SQL must also be added here in the same
     * place.
     */
    public static final f[] ALL_COLUMN_PROPERTIES = {ID, START_DATE, END_DATE, AMOUNT, DISTANCE_HIRED_START, DISTANCE_FREE_START, TIME_HIRED_START, TIME_ON_START, DISTANCE_HIRED_END, DISTANCE_FREE_END, TIME_HIRED_END, TIME_ON_END};

    /**
     * Returns the table DDL: twelve columns with id as the primary key, which is the only column
     * getPrimaryConditionClause uses.
     */
    @Override
    public final String r() {
        return "CREATE TABLE IF NOT EXISTS `Shift`(`id` INTEGER,`startDate` TEXT,`endDate` TEXT,`amount` INTEGER,`distanceHiredStart` INTEGER,`distanceFreeStart` INTEGER,`timeHiredStart` INTEGER,`timeOnStart` INTEGER,`distanceHiredEnd` INTEGER,`distanceFreeEnd` INTEGER,`timeHiredEnd` INTEGER,`timeOnEnd` INTEGER, PRIMARY KEY(`id`));";
    }

    /**
     * t() and u() return the same INSERT text, whose twelve placeholders bindToStatementWithOffset
     * fills in column order.
     */
    @Override
    public final String t() {
        return "INSERT INTO `Shift`(`id`,`startDate`,`endDate`,`amount`,`distanceHiredStart`,`distanceFreeStart`,`timeHiredStart`,`timeOnStart`,`distanceHiredEnd`,`distanceFreeEnd`,`timeHiredEnd`,`timeOnEnd`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String u() {
        return "INSERT INTO `Shift`(`id`,`startDate`,`endDate`,`amount`,`distanceHiredStart`,`distanceFreeStart`,`timeHiredStart`,`timeOnStart`,`distanceHiredEnd`,`distanceFreeEnd`,`timeHiredEnd`,`timeOnEnd`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Returns the table name already wrapped in backticks, the same quoting used in the SQL
     * strings and the ContentValues keys.
     */
    @Override
    public final String b() {
        return "`Shift`";
    }

    @Override
    public final Class<Shift> x() {
        return Shift.class;
    }

    /**
     * Hands out the shared static array rather than a copy.
     */
    @Override
    public final f[] s() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * The name is first passed through d_2.f and the result is compared against backtick-wrapped
     * column names, so a lookup succeeds only when that result matches one of the twelve; any
     * other result throws IllegalArgumentException.
     */
    @Override
    public final com.raizlabs.android.dbflow.e.b.a.a_2 a(String name) {
        String quotedName = com.raizlabs.android.dbflow.e.d_2.f(name);
        switch (quotedName) {
            case "`id`":
                return ID;
            case "`startDate`":
                return START_DATE;
            case "`endDate`":
                return END_DATE;
            case "`amount`":
                return AMOUNT;
            case "`distanceHiredStart`":
                return DISTANCE_HIRED_START;
            case "`distanceFreeStart`":
                return DISTANCE_FREE_START;
            case "`timeHiredStart`":
                return TIME_HIRED_START;
            case "`timeOnStart`":
                return TIME_ON_START;
            case "`distanceHiredEnd`":
                return DISTANCE_HIRED_END;
            case "`distanceFreeEnd`":
                return DISTANCE_FREE_END;
            case "`timeHiredEnd`":
                return TIME_HIRED_END;
            case "`timeOnEnd`":
                return TIME_ON_END;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    /**
     * Writes all twelve columns under backtick-quoted keys with the ints boxed; a null date is put
     * as a null value under its key rather than left out.
     */
    public final void bindToContentValues(ContentValues values, Shift model) {
        values.put("`id`", Integer.valueOf(model.id));
        values.put("`startDate`", model.startDate != null ? model.startDate : null);
        values.put("`endDate`", model.endDate != null ? model.endDate : null);
        values.put("`amount`", Integer.valueOf(model.amount));
        values.put("`distanceHiredStart`", Integer.valueOf(model.distanceHiredStart));
        values.put("`distanceFreeStart`", Integer.valueOf(model.distanceFreeStart));
        values.put("`timeHiredStart`", Integer.valueOf(model.timeHiredStart));
        values.put("`timeOnStart`", Integer.valueOf(model.timeOnStart));
        values.put("`distanceHiredEnd`", Integer.valueOf(model.distanceHiredEnd));
        values.put("`distanceFreeEnd`", Integer.valueOf(model.distanceFreeEnd));
        values.put("`timeHiredEnd`", Integer.valueOf(model.timeHiredEnd));
        values.put("`timeOnEnd`", Integer.valueOf(model.timeOnEnd));
    }

    /**
     * Starts at placeholder 1, the layout of the INSERT returned by t() and u().
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.f.b.f statement, Shift model) {
        this.bindToStatementWithOffset(statement, model, 0);
    }

    /**
     * Fills placeholders position+1 through position+12 in column order: with position 0, id goes
     * to 1 and timeOnEnd to 12; with position 12 they go to 13 and 24, after twelve earlier values
     * in the same statement.
     */
    public final void bindToStatementWithOffset(com.raizlabs.android.dbflow.f.b.f statement, Shift model, int position) {
        statement.a(position + 1, model.id);
        // A null date takes the one-argument call on the same index instead of the string
        // overload, so each index from +1 to +12 gets a call in both branches.
        if (model.startDate != null) {
            statement.a(position + 2, model.startDate);
        } else {
            statement.a(position + 2);
        }

        if (model.endDate != null) {
            statement.a(position + 3, model.endDate);
        } else {
            statement.a(position + 3);
        }

        // The ints need no null branch because primitive fields always hold a value.
        statement.a(position + 4, model.amount);
        statement.a(position + 5, model.distanceHiredStart);
        statement.a(position + 6, model.distanceFreeStart);
        statement.a(position + 7, model.timeHiredStart);
        statement.a(position + 8, model.timeOnStart);
        statement.a(position + 9, model.distanceHiredEnd);
        statement.a(position + 10, model.distanceFreeEnd);
        statement.a(position + 11, model.timeHiredEnd);
        statement.a(position + 12, model.timeOnEnd);
    }

    /**
     * Each column is looked up by its unquoted name; when the cursor lacks it (index -1) or holds
     * NULL there, the field is reset to 0 or null instead of keeping a value from an earlier row.
     * The trailing getTrips call must come after id is read, since the trip query uses this.id; a
     * non-empty list the model already held is kept as it is.
     */
    public final void loadFromCursor(Cursor cursor, Shift model) {
        int index = cursor.getColumnIndex("id");
        if (index != -1 && !cursor.isNull(index)) {
            model.id = cursor.getInt(index);
        } else {
            model.id = 0;
        }

        int startDateIndex = cursor.getColumnIndex("startDate");
        if (startDateIndex != -1 && !cursor.isNull(startDateIndex)) {
            model.startDate = cursor.getString(startDateIndex);
        } else {
            model.startDate = null;
        }

        int endDateIndex = cursor.getColumnIndex("endDate");
        if (endDateIndex != -1 && !cursor.isNull(endDateIndex)) {
            model.endDate = cursor.getString(endDateIndex);
        } else {
            model.endDate = null;
        }

        int amountIndex = cursor.getColumnIndex("amount");
        if (amountIndex != -1 && !cursor.isNull(amountIndex)) {
            model.amount = cursor.getInt(amountIndex);
        } else {
            model.amount = 0;
        }

        int distanceHiredStartIndex = cursor.getColumnIndex("distanceHiredStart");
        if (distanceHiredStartIndex != -1 && !cursor.isNull(distanceHiredStartIndex)) {
            model.distanceHiredStart = cursor.getInt(distanceHiredStartIndex);
        } else {
            model.distanceHiredStart = 0;
        }

        int distanceFreeStartIndex = cursor.getColumnIndex("distanceFreeStart");
        if (distanceFreeStartIndex != -1 && !cursor.isNull(distanceFreeStartIndex)) {
            model.distanceFreeStart = cursor.getInt(distanceFreeStartIndex);
        } else {
            model.distanceFreeStart = 0;
        }

        int timeHiredStartIndex = cursor.getColumnIndex("timeHiredStart");
        if (timeHiredStartIndex != -1 && !cursor.isNull(timeHiredStartIndex)) {
            model.timeHiredStart = cursor.getInt(timeHiredStartIndex);
        } else {
            model.timeHiredStart = 0;
        }

        int timeOnStartIndex = cursor.getColumnIndex("timeOnStart");
        if (timeOnStartIndex != -1 && !cursor.isNull(timeOnStartIndex)) {
            model.timeOnStart = cursor.getInt(timeOnStartIndex);
        } else {
            model.timeOnStart = 0;
        }

        int distanceHiredEndIndex = cursor.getColumnIndex("distanceHiredEnd");
        if (distanceHiredEndIndex != -1 && !cursor.isNull(distanceHiredEndIndex)) {
            model.distanceHiredEnd = cursor.getInt(distanceHiredEndIndex);
        } else {
            model.distanceHiredEnd = 0;
        }

        int distanceFreeEndIndex = cursor.getColumnIndex("distanceFreeEnd");
        if (distanceFreeEndIndex != -1 && !cursor.isNull(distanceFreeEndIndex)) {
            model.distanceFreeEnd = cursor.getInt(distanceFreeEndIndex);
        } else {
            model.distanceFreeEnd = 0;
        }

        int timeHiredEndIndex = cursor.getColumnIndex("timeHiredEnd");
        if (timeHiredEndIndex != -1 && !cursor.isNull(timeHiredEndIndex)) {
            model.timeHiredEnd = cursor.getInt(timeHiredEndIndex);
        } else {
            model.timeHiredEnd = 0;
        }

        int timeOnEndIndex = cursor.getColumnIndex("timeOnEnd");
        if (timeOnEndIndex != -1 && !cursor.isNull(timeOnEndIndex)) {
            model.timeOnEnd = cursor.getInt(timeOnEndIndex);
        } else {
            model.timeOnEnd = 0;
        }

        // Loads the shift's trips as well.
        model.getTrips();
    }

    /**
     * Builds the condition from ID and model.id alone; the other eleven fields take no part in
     * finding the row.
     */
    public final com.raizlabs.android.dbflow.e.b.g getPrimaryConditionClause(Shift model) {
        com.raizlabs.android.dbflow.e.b.g clause = com.raizlabs.android.dbflow.e.b.g.i();
        clause.c(ID.b(model.id));
        return clause;
    }

    public final Shift newInstance() {
        return new Shift();
    }

    /**
     * Returns a fresh Shift with all ints 0, both dates null and no trips held.
     */
    @Override
    public Object a() {
        return this.newInstance();
    }

    /**
     * Casts to Shift, so a model of any other class throws ClassCastException here, as in each
     * Object override below.
     */
    @Override
    public com.raizlabs.android.dbflow.e.b.g a(Object model) {
        return this.getPrimaryConditionClause((Shift) model);
    }

    /**
     * Uses the id-only condition from getPrimaryConditionClause, so only the id takes part in this
     * check.
     */
    public final boolean existsInDatabase(Shift model, g wrapper) {
        return v.b().a(Shift.class).a(new u[]{this.getPrimaryConditionClause(model)}).e(wrapper);
    }

    /**
     * Runs the base step for the shift and keeps its long result, then calls e() on each trip and
     * returns the shift's result unchanged; the trips' calls do not affect it.
     */
    public final long insertCascade(Shift model) {
        long rowId = super.b_(model);
        // getTrips is called twice here, and with a null or empty held list each call may run the
        // trip query again; any such query runs after the shift's base step.
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.e();
            }
        }

        return rowId;
    }

    /**
     * Same order as the one-argument form, with the same wrapper handed to the shift step and to
     * every trip's e call.
     */
    public final long insertCascade(Shift model, g wrapper) {
        long rowId = super.b(model, wrapper);
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.e(wrapper);
            }
        }

        return rowId;
    }

    /**
     * Runs the shift's base step, then b() on each trip, returning only the shift's boolean; the
     * trips' return values are ignored.
     */
    public final boolean updateCascade(Shift model) {
        boolean updated = super.a_(model);
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.b();
            }
        }

        return updated;
    }

    /**
     * Same as above, passing the wrapper to the shift step and to each trip.
     */
    public final boolean updateCascade(Shift model, g wrapper) {
        boolean updated = super.a_(model, wrapper);
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.b(wrapper);
            }
        }

        return updated;
    }

    /**
     * The trips are visited with d() whatever the shift's boolean is, even false, and only that
     * boolean is returned.
     */
    public final boolean saveCascade(Shift model) {
        boolean saved = super.c(model);
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.d();
            }
        }

        return saved;
    }

    /**
     * Same as above, passing the wrapper through to each trip.
     */
    public final boolean saveCascade(Shift model, g wrapper) {
        boolean saved = super.c(model, wrapper);
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.d(wrapper);
            }
        }

        return saved;
    }

    /**
     * The shift's base step runs before the trips' c() calls, so when the shift held no trips,
     * getTrips queries for them after that step.
     */
    public final boolean deleteCascade(Shift model) {
        boolean deleted = super.d(model);
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.c();
            }
        }

        // Clearing the list after the loop keeps the trips available to iterate, and the next
        // getTrips call then queries again instead of returning the list held before.
        model.setTrips(null);
        return deleted;
    }

    public final boolean deleteCascade(Shift model, g wrapper) {
        boolean deleted = super.d(model, wrapper);
        if (model.getTrips() != null) {
            Iterator<Trip> iterator = model.getTrips().iterator();

            while (iterator.hasNext()) {
                Trip child = iterator.next();
                child.c(wrapper);
            }
        }

        model.setTrips(null);
        return deleted;
    }

    /**
     * b_ and b(Object, g) forward to insertCascade, a_ to updateCascade, c to saveCascade and d to
     * deleteCascade, so every override that reaches a cascade method also visits the shift's
     * trips.
     */
    @Override
    public void a(com.raizlabs.android.dbflow.f.b.f statement, Object model) {
        this.bindToStatement(statement, (Shift) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.f.b.f statement, Object model, int position) {
        this.bindToStatementWithOffset(statement, (Shift) model, position);
    }

    /**
     * Reading through this path also runs loadFromCursor's trip lookup for each Shift it fills.
     */
    @Override
    public void a(Cursor cursor, Object model) {
        this.loadFromCursor(cursor, (Shift) model);
    }

    @Override
    public boolean a(Object model, g wrapper) {
        return this.existsInDatabase((Shift) model, wrapper);
    }

    @Override
    public long b(Object model, g wrapper) {
        return this.insertCascade((Shift) model, wrapper);
    }

    @Override
    public boolean c(Object model) {
        return this.saveCascade((Shift) model);
    }

    @Override
    public boolean c(Object model, g wrapper) {
        return this.saveCascade((Shift) model, wrapper);
    }

    @Override
    public boolean d(Object model) {
        return this.deleteCascade((Shift) model);
    }

    @Override
    public boolean d(Object model, g wrapper) {
        return this.deleteCascade((Shift) model, wrapper);
    }

    @Override
    public void b(ContentValues values, Object model) {
        this.bindToContentValues(values, (Shift) model);
    }

    @Override
    public boolean a_(Object model) {
        return this.updateCascade((Shift) model);
    }

    @Override
    public boolean a_(Object model, g wrapper) {
        return this.updateCascade((Shift) model, wrapper);
    }

    @Override
    public long b_(Object model) {
        return this.insertCascade((Shift) model);
    }

    public ShiftTable(d_2 databaseHolder, c_2 databaseDefinition) {
        super(databaseDefinition);
    }
}
