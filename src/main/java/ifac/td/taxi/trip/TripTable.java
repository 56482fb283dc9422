/*
 * Maps the Trip model to a SQLite table named Trip, keeping one property object per column, the
 * SQL to create and fill the table, and code that copies every field between a Trip, a Cursor row,
 * an indexed statement wrapper and ContentValues. All these paths use the same column names and
 * the same column order. That order runs from pk_id, through the scalar and text trip fields, to
 * the shift_id foreign key at the end. The table's key is pk_id, which SQLite assigns on insert;
 * the other methods read, set, test and build conditions on it.
 */
package ifac.td.taxi.trip;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.a.f;
import com.raizlabs.android.dbflow.e.b.a.h;
import com.raizlabs.android.dbflow.e.b.a.k;
import com.raizlabs.android.dbflow.e.b.g;
import com.raizlabs.android.dbflow.e.b.u;
import com.raizlabs.android.dbflow.e.b.v;
import com.raizlabs.android.dbflow.f.i;

/**
 * Table adapter for Trip, built on the superclass i. Its public members come in pairs: a typed
 * method such as readFromCursor or bindFields holds the logic, and an override with a one- or
 * two-letter name casts an Object to Trip and calls it.
 */
public final class TripTable extends i {
    /**
     * pkId, startTime and stopTime share one property type, and they match the three columns that
     * readFromCursor reads with getLong; the h properties match columns read with getInt.
     */
    public static final com.raizlabs.android.dbflow.e.b.a.i pkId;
    /**
     * recordId stands for the column "id", a plain INTEGER that is separate from the pk_id primary
     * key, so it must not be used to look up a row by key.
     */
    public static final h recordId;
    /**
     * shiftId is a stored integer column of its own. It is not the foreign key: that is shiftRef
     * ("shift_id"), which is filled from model.shift.id.
     */
    public static final h shiftId;
    public static final k<String> companyId;
    public static final k<String> companyName;
    public static final k<String> companyFiscalId;
    /**
     * The Java name differs from the column: userLogin stands for the column "user", and the model
     * field is also called user.
     */
    public static final k<String> userLogin;
    public static final k<String> driverId;
    public static final k<String> driverName;
    public static final k<String> subscriberId;
    public static final k<String> subscriberName;
    public static final k<String> licensePlate;
    public static final k<String> cityId;
    public static final k<String> cityName;
    public static final k<String> languageId;
    public static final k<String> language;
    /**
     * startTime and stopTime stand for the columns "startTrip" and "stopTrip". These are INTEGER
     * in the schema and held as long in the model.
     */
    public static final com.raizlabs.android.dbflow.e.b.a.i startTime;
    public static final com.raizlabs.android.dbflow.e.b.a.i stopTime;
    public static final k<String> initDate;
    public static final k<String> endDate;
    public static final h taximeterAmount;
    public static final h totalAmount;
    public static final h extras;
    public static final h surcharge;
    public static final h tolls;
    public static final h tips;
    public static final k<String> fare;
    public static final h vat;
    public static final k<String> tariff;
    public static final k<String> paymentMethod;
    /**
     * The property is typed Boolean, but the schema stores fromDispatch as INTEGER. The bind and
     * put paths write 1 or 0, and readFromCursor turns it back into a boolean.
     */
    public static final k<Boolean> fromDispatch;
    public static final k<String> dispatchNumber;
    public static final k<String> startCoordinates;
    public static final k<String> endCoordinates;
    public static final k<String> startAddress;
    public static final k<String> endAddress;
    public static final h distance;
    public static final k<String> ticketBuffer;
    /**
     * shiftRef stands for "shift_id", the column that the CREATE TABLE statement declares as a
     * foreign key into the Shift table's id.
     */
    public static final h shiftRef;
    /**
     * allColumns lists all 39 properties in the same order as the columns in r() and u().
     */
    public static final f[] allColumns;

    static {
        // Each property ties Trip.class to a column name string. These strings must stay identical
        // to the names used in the SQL text, in readFromCursor, in the quoted switch cases and in
        // the ContentValues keys, or lookups and reads will miss the column.
        pkId = new com.raizlabs.android.dbflow.e.b.a.i(Trip.class, "pk_id");
        recordId = new h(Trip.class, "id");
        shiftId = new h(Trip.class, "shiftId");
        companyId = new k<>(Trip.class, "companyId");
        companyName = new k<>(Trip.class, "companyName");
        companyFiscalId = new k<>(Trip.class, "companyFiscalId");
        userLogin = new k<>(Trip.class, "user");
        driverId = new k<>(Trip.class, "driverId");
        driverName = new k<>(Trip.class, "driverName");
        subscriberId = new k<>(Trip.class, "subscriberId");
        subscriberName = new k<>(Trip.class, "subscriberName");
        licensePlate = new k<>(Trip.class, "licensePlate");
        cityId = new k<>(Trip.class, "cityId");
        cityName = new k<>(Trip.class, "cityName");
        languageId = new k<>(Trip.class, "languageId");
        language = new k<>(Trip.class, "language");
        startTime = new com.raizlabs.android.dbflow.e.b.a.i(Trip.class, "startTrip");
        stopTime = new com.raizlabs.android.dbflow.e.b.a.i(Trip.class, "stopTrip");
        initDate = new k<>(Trip.class, "initDate");
        endDate = new k<>(Trip.class, "endDate");
        taximeterAmount = new h(Trip.class, "taximeterAmount");
        totalAmount = new h(Trip.class, "totalAmount");
        extras = new h(Trip.class, "extras");
        surcharge = new h(Trip.class, "surcharge");
        tolls = new h(Trip.class, "tolls");
        tips = new h(Trip.class, "tips");
        fare = new k<>(Trip.class, "fare");
        vat = new h(Trip.class, "vat");
        tariff = new k<>(Trip.class, "tariff");
        paymentMethod = new k<>(Trip.class, "paymentMethod");
        fromDispatch = new k<>(Trip.class, "fromDispatch");
        dispatchNumber = new k<>(Trip.class, "dispatchNumber");
        startCoordinates = new k<>(Trip.class, "startCoordinates");
        endCoordinates = new k<>(Trip.class, "endCoordinates");
        startAddress = new k<>(Trip.class, "startAddress");
        endAddress = new k<>(Trip.class, "endAddress");
        distance = new h(Trip.class, "distance");
        ticketBuffer = new k<>(Trip.class, "ticketBuffer");
        shiftRef = new h(Trip.class, "shift_id");
        // The array order matters to callers that index it positionally. pkId is at position 0,
        // shiftRef is last at position 38, and fromDispatch is at 30, matching the column order of
        // the CREATE statement.
        allColumns = new f[]{pkId, recordId, shiftId, companyId, companyName, companyFiscalId, userLogin, driverId, driverName, subscriberId, subscriberName, licensePlate, cityId, cityName, languageId, language, startTime, stopTime, initDate, endDate, taximeterAmount, totalAmount, extras, surcharge, tolls, tips, fare, vat, tariff, paymentMethod, fromDispatch, dispatchNumber, startCoordinates, endCoordinates, startAddress, endAddress, distance, ticketBuffer, shiftRef};
    }

    public TripTable(com.raizlabs.android.dbflow.config.d_2 databaseHolder, com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * Returns a new Trip with Java field defaults: 0 for the numbers, null for the strings and
     * shift, and false for fromDispatch. readFromCursor then overwrites every one of these fields.
     */
    public final Trip newInstance() {
        return new Trip();
    }

    @Override
    public final Class<Trip> x() {
        return Trip.class;
    }

    @Override
    public final f[] s() {
        return allColumns;
    }

    @Override
    public final String b() {
        return "`Trip`";
    }

    @Override
    public final String h() {
        return "pk_id";
    }

    @Override
    public final String t() {
        return "INSERT INTO `Trip`(`id`,`shiftId`,`companyId`,`companyName`,`companyFiscalId`,`user`,`driverId`,`driverName`,`subscriberId`,`subscriberName`,`licensePlate`,`cityId`,`cityName`,`languageId`,`language`,`startTrip`,`stopTrip`,`initDate`,`endDate`,`taximeterAmount`,`totalAmount`,`extras`,`surcharge`,`tolls`,`tips`,`fare`,`vat`,`tariff`,`paymentMethod`,`fromDispatch`,`dispatchNumber`,`startCoordinates`,`endCoordinates`,`startAddress`,`endAddress`,`distance`,`ticketBuffer`,`shift_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String u() {
        return "INSERT INTO `Trip`(`pk_id`,`id`,`shiftId`,`companyId`,`companyName`,`companyFiscalId`,`user`,`driverId`,`driverName`,`subscriberId`,`subscriberName`,`licensePlate`,`cityId`,`cityName`,`languageId`,`language`,`startTrip`,`stopTrip`,`initDate`,`endDate`,`taximeterAmount`,`totalAmount`,`extras`,`surcharge`,`tolls`,`tips`,`fare`,`vat`,`tariff`,`paymentMethod`,`fromDispatch`,`dispatchNumber`,`startCoordinates`,`endCoordinates`,`startAddress`,`endAddress`,`distance`,`ticketBuffer`,`shift_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String r() {
        return "CREATE TABLE IF NOT EXISTS `Trip`(`pk_id` INTEGER PRIMARY KEY AUTOINCREMENT,`id` INTEGER,`shiftId` INTEGER,`companyId` TEXT,`companyName` TEXT,`companyFiscalId` TEXT,`user` TEXT,`driverId` TEXT,`driverName` TEXT,`subscriberId` TEXT,`subscriberName` TEXT,`licensePlate` TEXT,`cityId` TEXT,`cityName` TEXT,`languageId` TEXT,`language` TEXT,`startTrip` INTEGER,`stopTrip` INTEGER,`initDate` TEXT,`endDate` TEXT,`taximeterAmount` INTEGER,`totalAmount` INTEGER,`extras` INTEGER,`surcharge` INTEGER,`tolls` INTEGER,`tips` INTEGER,`fare` TEXT,`vat` INTEGER,`tariff` TEXT,`paymentMethod` TEXT,`fromDispatch` INTEGER,`dispatchNumber` TEXT,`startCoordinates` TEXT,`endCoordinates` TEXT,`startAddress` TEXT,`endAddress` TEXT,`distance` INTEGER,`ticketBuffer` TEXT,`shift_id` INTEGER, FOREIGN KEY(`shift_id`) REFERENCES " + FlowManager.a(Shift.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    // Maps a (possibly unquoted) column name to its property.
    @Override
    public final com.raizlabs.android.dbflow.e.b.a.a_2 a(String columnName) {
        // Cases compare against backtick-quoted names. For example, a name that leads to "`user`"
        // returns userLogin, and "`startTrip`" returns startTime, so callers must pass column
        // names and not the Java field names.
        switch (com.raizlabs.android.dbflow.e.d_2.f(columnName)) {
            case "`pk_id`":
                return pkId;
            case "`id`":
                return recordId;
            case "`shiftId`":
                return shiftId;
            case "`companyId`":
                return companyId;
            case "`companyName`":
                return companyName;
            case "`companyFiscalId`":
                return companyFiscalId;
            case "`user`":
                return userLogin;
            case "`driverId`":
                return driverId;
            case "`driverName`":
                return driverName;
            case "`subscriberId`":
                return subscriberId;
            case "`subscriberName`":
                return subscriberName;
            case "`licensePlate`":
                return licensePlate;
            case "`cityId`":
                return cityId;
            case "`cityName`":
                return cityName;
            case "`languageId`":
                return languageId;
            case "`language`":
                return language;
            case "`startTrip`":
                return startTime;
            case "`stopTrip`":
                return stopTime;
            case "`initDate`":
                return initDate;
            case "`endDate`":
                return endDate;
            case "`taximeterAmount`":
                return taximeterAmount;
            case "`totalAmount`":
                return totalAmount;
            case "`extras`":
                return extras;
            case "`surcharge`":
                return surcharge;
            case "`tolls`":
                return tolls;
            case "`tips`":
                return tips;
            case "`fare`":
                return fare;
            case "`vat`":
                return vat;
            case "`tariff`":
                return tariff;
            case "`paymentMethod`":
                return paymentMethod;
            case "`fromDispatch`":
                return fromDispatch;
            case "`dispatchNumber`":
                return dispatchNumber;
            case "`startCoordinates`":
                return startCoordinates;
            case "`endCoordinates`":
                return endCoordinates;
            case "`startAddress`":
                return startAddress;
            case "`endAddress`":
                return endAddress;
            case "`distance`":
                return distance;
            case "`ticketBuffer`":
                return ticketBuffer;
            case "`shift_id`":
                return shiftRef;
            // Any name not listed, including a Java property name such as "userLogin" or a column
            // of another table, ends here with an exception instead of returning null.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Copies one Cursor row into model field by field, looking each column up by its unquoted
     * name. Every field is assigned on every call. A column missing from the cursor's projection
     * resets the field to its default instead of leaving the previous value, so a partial query
     * such as one selecting only pk_id leaves all the text fields null.
     */
    public final void readFromCursor(Cursor cursor, Trip model) {
        int columnIndex = cursor.getColumnIndex("pk_id");
        // Index -1 means the cursor has no such column. Both that case and an SQL NULL give the
        // Java default, here 0.
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.pkId = 0;
        } else {
            // pk_id is read as a long. The counts and amounts below use getInt, so values beyond
            // the int range would not survive the read unchanged.
            model.pkId = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.id = 0;
        } else {
            // "id" fills model.id, not model.pkId. The two are different columns, as the schema
            // shows.
            model.id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("shiftId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.shiftId = 0;
        } else {
            model.shiftId = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("companyId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.companyId = null;
        } else {
            model.companyId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("companyName");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.companyName = null;
        } else {
            model.companyName = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("companyFiscalId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.companyFiscalId = null;
        } else {
            model.companyFiscalId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("user");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.user = null;
        } else {
            model.user = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("driverId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.driverId = null;
        } else {
            model.driverId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("driverName");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.driverName = null;
        } else {
            model.driverName = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("subscriberId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.subscriberId = null;
        } else {
            model.subscriberId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("subscriberName");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.subscriberName = null;
        } else {
            model.subscriberName = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("licensePlate");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.licensePlate = null;
        } else {
            model.licensePlate = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("cityId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.cityId = null;
        } else {
            model.cityId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("cityName");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.cityName = null;
        } else {
            model.cityName = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("languageId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.languageId = null;
        } else {
            model.languageId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("language");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.language = null;
        } else {
            model.language = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("startTrip");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            // startTrip and stopTrip are read as long. Missing or NULL becomes 0, which the model
            // cannot tell apart from a stored 0.
            model.startTrip = 0;
        } else {
            model.startTrip = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("stopTrip");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.stopTrip = 0;
        } else {
            model.stopTrip = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("initDate");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.initDate = null;
        } else {
            model.initDate = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("endDate");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.endDate = null;
        } else {
            model.endDate = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("taximeterAmount");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            // The monetary columns, taximeterAmount through tips and vat, are integers in both the
            // schema and the model; missing or NULL reads as 0.
            model.taximeterAmount = 0;
        } else {
            model.taximeterAmount = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("totalAmount");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.totalAmount = 0;
        } else {
            model.totalAmount = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("extras");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.extras = 0;
        } else {
            model.extras = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("surcharge");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.surcharge = 0;
        } else {
            model.surcharge = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("tolls");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.tolls = 0;
        } else {
            model.tolls = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("tips");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.tips = 0;
        } else {
            model.tips = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("fare");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.fare = null;
        } else {
            model.fare = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("vat");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.vat = 0;
        } else {
            model.vat = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("tariff");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.tariff = null;
        } else {
            model.tariff = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("paymentMethod");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.paymentMethod = null;
        } else {
            model.paymentMethod = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("fromDispatch");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            // A missing or NULL fromDispatch reads as false, the same as a stored 0.
            model.fromDispatch = false;
        } else {
            boolean isFromDispatch;
            // Only a stored 1 counts as true. Any other integer, such as 2 or -1, reads back as
            // false, which matches the 1 or 0 that the write paths produce.
            if (cursor.getInt(columnIndex) == 1) {
                isFromDispatch = true;
            } else {
                isFromDispatch = false;
            }
            model.fromDispatch = isFromDispatch;
        }
        columnIndex = cursor.getColumnIndex("dispatchNumber");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.dispatchNumber = null;
        } else {
            model.dispatchNumber = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("startCoordinates");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.startCoordinates = null;
        } else {
            model.startCoordinates = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("endCoordinates");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.endCoordinates = null;
        } else {
            model.endCoordinates = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("startAddress");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.startAddress = null;
        } else {
            model.startAddress = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("endAddress");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.endAddress = null;
        } else {
            model.endAddress = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("distance");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.distance = 0;
        } else {
            model.distance = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("ticketBuffer");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.ticketBuffer = null;
        } else {
            model.ticketBuffer = cursor.getString(columnIndex);
        }
        // The shift reference is the last column read, so the early return on a missing or NULL
        // shift_id skips nothing else.
        columnIndex = cursor.getColumnIndex("shift_id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.shift = null;
            return;
        }
        // Only the foreign key is loaded; the shift itself is not queried here.
        model.shift = new Shift();
        // The new Shift has only its id set from the foreign key column. Its other fields keep
        // whatever a fresh Shift holds.
        model.shift.id = cursor.getInt(columnIndex);
    }

    /**
     * Fills the wrapper for the u() statement. The key takes index 1, and bindFields runs with
     * start 1 so the 38 remaining fields take indices 2 through 39.
     */
    public final void bindWithKey(com.raizlabs.android.dbflow.f.b.f wrapper, Trip model) {
        // Index 1 pairs with the first placeholder of u(), the `pk_id` column.
        wrapper.a(1, model.pkId);
        bindFields(wrapper, model, 1);
    }

    /**
     * Puts the 38 non-key fields into the wrapper at indices start + 1 through start + 38, in
     * table column order. With start 0 they fill the 38 placeholders of t(); with start 1, as
     * bindWithKey does, shift_id lands at index 39, the last placeholder of u().
     */
    public final void bindFields(com.raizlabs.android.dbflow.f.b.f wrapper, Trip model, int start) {
        // id and shiftId are primitives, so they are always passed as values, with no null branch.
        wrapper.a(start + 1, model.id);
        wrapper.a(start + 2, model.shiftId);
        // Each nullable string uses the one-argument call with the same index instead of passing a
        // value. The index still advances, so positions never shift whether or not a field is
        // null.
        if (model.companyId != null) {
            wrapper.a(start + 3, model.companyId);
        } else {
            wrapper.a(start + 3);
        }
        if (model.companyName != null) {
            wrapper.a(start + 4, model.companyName);
        } else {
            wrapper.a(start + 4);
        }
        if (model.companyFiscalId != null) {
            wrapper.a(start + 5, model.companyFiscalId);
        } else {
            wrapper.a(start + 5);
        }
        if (model.user != null) {
            wrapper.a(start + 6, model.user);
        } else {
            wrapper.a(start + 6);
        }
        if (model.driverId != null) {
            wrapper.a(start + 7, model.driverId);
        } else {
            wrapper.a(start + 7);
        }
        if (model.driverName != null) {
            wrapper.a(start + 8, model.driverName);
        } else {
            wrapper.a(start + 8);
        }
        if (model.subscriberId != null) {
            wrapper.a(start + 9, model.subscriberId);
        } else {
            wrapper.a(start + 9);
        }
        if (model.subscriberName != null) {
            wrapper.a(start + 10, model.subscriberName);
        } else {
            wrapper.a(start + 10);
        }
        if (model.licensePlate != null) {
            wrapper.a(start + 11, model.licensePlate);
        } else {
            wrapper.a(start + 11);
        }
        if (model.cityId != null) {
            wrapper.a(start + 12, model.cityId);
        } else {
            wrapper.a(start + 12);
        }
        if (model.cityName != null) {
            wrapper.a(start + 13, model.cityName);
        } else {
            wrapper.a(start + 13);
        }
        if (model.languageId != null) {
            wrapper.a(start + 14, model.languageId);
        } else {
            wrapper.a(start + 14);
        }
        if (model.language != null) {
            wrapper.a(start + 15, model.language);
        } else {
            wrapper.a(start + 15);
        }
        // startTrip and stopTrip go in at start + 16 and start + 17, matching the startTrip and
        // stopTrip placeholders.
        wrapper.a(start + 16, model.startTrip);
        wrapper.a(start + 17, model.stopTrip);
        if (model.initDate != null) {
            wrapper.a(start + 18, model.initDate);
        } else {
            wrapper.a(start + 18);
        }
        if (model.endDate != null) {
            wrapper.a(start + 19, model.endDate);
        } else {
            wrapper.a(start + 19);
        }
        // The six amount fields take consecutive indices start + 20 to start + 25. vat is separate
        // at start + 27, because fare (a string) sits between tips and vat in the column order.
        wrapper.a(start + 20, model.taximeterAmount);
        wrapper.a(start + 21, model.totalAmount);
        wrapper.a(start + 22, model.extras);
        wrapper.a(start + 23, model.surcharge);
        wrapper.a(start + 24, model.tolls);
        wrapper.a(start + 25, model.tips);
        if (model.fare != null) {
            wrapper.a(start + 26, model.fare);
        } else {
            wrapper.a(start + 26);
        }
        wrapper.a(start + 27, model.vat);
        if (model.tariff != null) {
            wrapper.a(start + 28, model.tariff);
        } else {
            wrapper.a(start + 28);
        }
        if (model.paymentMethod != null) {
            wrapper.a(start + 29, model.paymentMethod);
        } else {
            wrapper.a(start + 29);
        }
        // The boolean is turned into 1 or 0 for the INTEGER column. readFromCursor reads it back
        // as true only for 1.
        long dispatchFlag = 0;
        if (model.fromDispatch) {
            dispatchFlag = 1;
        }
        wrapper.a(start + 30, dispatchFlag);
        if (model.dispatchNumber != null) {
            wrapper.a(start + 31, model.dispatchNumber);
        } else {
            wrapper.a(start + 31);
        }
        if (model.startCoordinates != null) {
            wrapper.a(start + 32, model.startCoordinates);
        } else {
            wrapper.a(start + 32);
        }
        if (model.endCoordinates != null) {
            wrapper.a(start + 33, model.endCoordinates);
        } else {
            wrapper.a(start + 33);
        }
        if (model.startAddress != null) {
            wrapper.a(start + 34, model.startAddress);
        } else {
            wrapper.a(start + 34);
        }
        if (model.endAddress != null) {
            wrapper.a(start + 35, model.endAddress);
        } else {
            wrapper.a(start + 35);
        }
        wrapper.a(start + 36, model.distance);
        if (model.ticketBuffer != null) {
            wrapper.a(start + 37, model.ticketBuffer);
        } else {
            wrapper.a(start + 37);
        }
        // The foreign key comes from the attached Shift's id. Without a Shift the null-style call
        // is used, so a plain shiftId value never fills shift_id.
        if (model.shift != null) {
            wrapper.a(start + 38, model.shift.id);
        } else {
            wrapper.a(start + 38);
        }
    }

    /**
     * The Object overrides below cast without checking, so passing anything other than a Trip
     * throws ClassCastException.
     */
    @Override
    public void a(com.raizlabs.android.dbflow.f.b.f wrapper, Object obj) {
        bindWithKey(wrapper, (Trip) obj);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.f.b.f wrapper, Object obj, int start) {
        bindFields(wrapper, (Trip) obj, start);
    }

    @Override
    public void a(Cursor cursor, Object obj) {
        readFromCursor(cursor, (Trip) obj);
    }

    /**
     * Returns the key boxed as a Long. A Trip not yet saved reports 0, its default value.
     */
    public final Number getPrimaryKey(Trip model) {
        return Long.valueOf(model.pkId);
    }

    @Override
    public Number e(Object obj) {
        return getPrimaryKey((Trip) obj);
    }

    /**
     * Stores the key as a long through longValue(). A fractional Number is truncated, and a null
     * id throws NullPointerException.
     */
    public final void setPrimaryKey(Trip model, Number id) {
        model.pkId = id.longValue();
    }

    @Override
    public void a(Object obj, Number id) {
        setPrimaryKey((Trip) obj, id);
    }

    /**
     * Builds a condition group holding a single condition made from pkId and the model's current
     * key, so the key must be set before it is used to find the row.
     */
    public final g primaryKeyCondition(Trip model) {
        g group = g.i();
        group.c(pkId.b(model.pkId));
        return group;
    }

    @Override
    public g a(Object obj) {
        return primaryKeyCondition((Trip) obj);
    }

    /**
     * A key of 0 or below returns false without querying, because of the short-circuit &&.
     * Otherwise the result comes from the chain started at v.b(), given Trip.class, the
     * primary-key condition and the wrapper.
     */
    public final boolean exists(Trip model, com.raizlabs.android.dbflow.f.b.g wrapper) {
        return model.pkId > 0 && v.b().a(Trip.class).a(new u[]{primaryKeyCondition(model)}).e(wrapper);
    }

    @Override
    public boolean a(Object obj, com.raizlabs.android.dbflow.f.b.g wrapper) {
        return exists((Trip) obj, wrapper);
    }

    /**
     * The same as putValues, plus the key under the backtick-quoted "`pk_id`". That is the form to
     * use when the row's key must be written explicitly.
     */
    public final void putValuesWithKey(ContentValues contentValues, Trip model) {
        contentValues.put("`pk_id`", Long.valueOf(model.pkId));
        putValues(contentValues, model);
    }

    /**
     * Fills values under backtick-quoted column names for every non-key column. Primitive fields
     * go in boxed, and null strings go in as null entries, so each listed column is present in
     * values either way.
     */
    public final void putValues(ContentValues values, Trip model) {
        values.put("`id`", Integer.valueOf(model.id));
        values.put("`shiftId`", Integer.valueOf(model.shiftId));
        // One local variable is reused for each string field in turn. Each branch assigns it
        // before its put, so no value carries over from the field before.
        String str;
        if (model.companyId != null) {
            str = model.companyId;
        } else {
            str = null;
        }
        values.put("`companyId`", str);
        if (model.companyName != null) {
            str = model.companyName;
        } else {
            str = null;
        }
        values.put("`companyName`", str);
        if (model.companyFiscalId != null) {
            str = model.companyFiscalId;
        } else {
            str = null;
        }
        values.put("`companyFiscalId`", str);
        if (model.user != null) {
            str = model.user;
        } else {
            str = null;
        }
        values.put("`user`", str);
        if (model.driverId != null) {
            str = model.driverId;
        } else {
            str = null;
        }
        values.put("`driverId`", str);
        if (model.driverName != null) {
            str = model.driverName;
        } else {
            str = null;
        }
        values.put("`driverName`", str);
        if (model.subscriberId != null) {
            str = model.subscriberId;
        } else {
            str = null;
        }
        values.put("`subscriberId`", str);
        if (model.subscriberName != null) {
            str = model.subscriberName;
        } else {
            str = null;
        }
        values.put("`subscriberName`", str);
        if (model.licensePlate != null) {
            str = model.licensePlate;
        } else {
            str = null;
        }
        values.put("`licensePlate`", str);
        if (model.cityId != null) {
            str = model.cityId;
        } else {
            str = null;
        }
        values.put("`cityId`", str);
        if (model.cityName != null) {
            str = model.cityName;
        } else {
            str = null;
        }
        values.put("`cityName`", str);
        if (model.languageId != null) {
            str = model.languageId;
        } else {
            str = null;
        }
        values.put("`languageId`", str);
        if (model.language != null) {
            str = model.language;
        } else {
            str = null;
        }
        values.put("`language`", str);
        values.put("`startTrip`", Long.valueOf(model.startTrip));
        values.put("`stopTrip`", Long.valueOf(model.stopTrip));
        if (model.initDate != null) {
            str = model.initDate;
        } else {
            str = null;
        }
        values.put("`initDate`", str);
        if (model.endDate != null) {
            str = model.endDate;
        } else {
            str = null;
        }
        values.put("`endDate`", str);
        values.put("`taximeterAmount`", Integer.valueOf(model.taximeterAmount));
        values.put("`totalAmount`", Integer.valueOf(model.totalAmount));
        values.put("`extras`", Integer.valueOf(model.extras));
        values.put("`surcharge`", Integer.valueOf(model.surcharge));
        values.put("`tolls`", Integer.valueOf(model.tolls));
        values.put("`tips`", Integer.valueOf(model.tips));
        if (model.fare != null) {
            str = model.fare;
        } else {
            str = null;
        }
        values.put("`fare`", str);
        values.put("`vat`", Integer.valueOf(model.vat));
        if (model.tariff != null) {
            str = model.tariff;
        } else {
            str = null;
        }
        values.put("`tariff`", str);
        if (model.paymentMethod != null) {
            str = model.paymentMethod;
        } else {
            str = null;
        }
        values.put("`paymentMethod`", str);
        // Written as an Integer 1 or 0, the same encoding that bindFields uses for the
        // fromDispatch column.
        int dispatchFlag = 0;
        if (model.fromDispatch) {
            dispatchFlag = 1;
        }
        values.put("`fromDispatch`", Integer.valueOf(dispatchFlag));
        if (model.dispatchNumber != null) {
            str = model.dispatchNumber;
        } else {
            str = null;
        }
        values.put("`dispatchNumber`", str);
        if (model.startCoordinates != null) {
            str = model.startCoordinates;
        } else {
            str = null;
        }
        values.put("`startCoordinates`", str);
        if (model.endCoordinates != null) {
            str = model.endCoordinates;
        } else {
            str = null;
        }
        values.put("`endCoordinates`", str);
        if (model.startAddress != null) {
            str = model.startAddress;
        } else {
            str = null;
        }
        values.put("`startAddress`", str);
        if (model.endAddress != null) {
            str = model.endAddress;
        } else {
            str = null;
        }
        values.put("`endAddress`", str);
        values.put("`distance`", Integer.valueOf(model.distance));
        if (model.ticketBuffer != null) {
            str = model.ticketBuffer;
        } else {
            str = null;
        }
        values.put("`ticketBuffer`", str);
        // When there is no Shift, the key passed to putNull is "shift_id" without backticks, while
        // every other key in this method uses the quoted form.
        if (model.shift != null) {
            values.put("`shift_id`", Integer.valueOf(model.shift.id));
        } else {
            values.putNull("shift_id");
        }
    }

    /**
     * Writes the key together with all other fields, through putValuesWithKey.
     */
    @Override
    public void a(ContentValues contentValues, Object obj) {
        putValuesWithKey(contentValues, (Trip) obj);
    }

    /**
     * Writes all fields except the key, through putValues, so an existing pk_id is left out of
     * values.
     */
    @Override
    public void b(ContentValues contentValues, Object obj) {
        putValues(contentValues, (Trip) obj);
    }

    /**
     * Creates a model through newInstance, so a Trip made this way has the same defaults.
     */
    @Override
    public Object a() {
        return newInstance();
    }
}
