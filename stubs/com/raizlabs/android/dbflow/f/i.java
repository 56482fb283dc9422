// Stand-in for DBFlow 3.x's ModelAdapter (obfuscated f.i), which no registry serves: saves,
// inserts, updates and deletes a model's row through the generated adapter's queries and binds.
package com.raizlabs.android.dbflow.f;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.c_2;
import com.raizlabs.android.dbflow.f.b.f;
import com.raizlabs.android.dbflow.f.b.g;

import java.util.ArrayList;
import java.util.List;

public abstract class i {
    public i(c_2 databaseDefinition) {
    }

    /** getModelClass */
    public abstract Class<?> x();

    /** getTableName, quoted */
    public abstract String b();

    /** getCreationQuery */
    public abstract String r();

    /** getInsertStatementQuery: without an auto-increment key, bound by a(f, Object, 0) */
    public abstract String t();

    /** getCompiledStatementQuery: every column, bound by a(f, Object) */
    public abstract String u();

    /** getAllColumnProperties */
    public abstract com.raizlabs.android.dbflow.e.b.a.f[] s();

    /** getProperty */
    public abstract com.raizlabs.android.dbflow.e.b.a.a_2 a(String columnName);

    /** newInstance */
    public abstract Object a();

    /** getPrimaryConditionClause */
    public abstract com.raizlabs.android.dbflow.e.b.g a(Object model);

    /** bindToStatement */
    public abstract void a(f statement, Object model);

    /** bindToInsertStatement */
    public abstract void a(f statement, Object model, int start);

    /** loadFromCursor */
    public abstract void a(Cursor cursor, Object model);

    /** exists */
    public abstract boolean a(Object model, g wrapper);

    /** bindToInsertValues */
    public abstract void b(ContentValues values, Object model);

    /** bindToContentValues */
    public void a(ContentValues values, Object model) {
        b(values, model);
    }

    /** getAutoIncrementingColumnName */
    public String h() {
        throw new IllegalStateException(x() + " has no auto-increment key");
    }

    /** getAutoIncrementingId */
    public Number e(Object model) {
        throw new IllegalStateException(x() + " has no auto-increment key");
    }

    /** updateAutoIncrement */
    public void a(Object model, Number id) {
    }

    private g writable() {
        return FlowManager.getWritableDatabaseForTable(x());
    }

    /** save */
    public boolean a_(Object model) {
        return save(model, writable());
    }

    public boolean a_(Object model, g wrapper) {
        return save(model, wrapper);
    }

    /** insert */
    public long b_(Object model) {
        return insert(model, writable());
    }

    public long b(Object model, g wrapper) {
        return insert(model, wrapper);
    }

    /** update */
    public boolean c(Object model) {
        return update(model, writable());
    }

    public boolean c(Object model, g wrapper) {
        return update(model, wrapper);
    }

    /** delete */
    public boolean d(Object model) {
        return delete(model, writable());
    }

    public boolean d(Object model, g wrapper) {
        return delete(model, wrapper);
    }

    // One save at a time per table: the app saves a shift from the main thread and its trip saver alike.
    private synchronized boolean save(Object model, g wrapper) {
        return a(model, wrapper) && update(model, wrapper) || insert(model, wrapper) > -1;
    }

    private long insert(Object model, g wrapper) {
        try (SQLiteStatement statement = wrapper.database.compileStatement(t())) {
            a(new f(statement), model, 0);
            long id = statement.executeInsert();
            if (id > -1) {
                a(model, id);
            }
            return id;
        }
    }

    private boolean update(Object model, g wrapper) {
        ContentValues values = new ContentValues();
        a(values, model);
        List<String> args = new ArrayList<>();
        String where = a(model).getQuery(args);
        return wrapper.database.update(b(), values, where, args.toArray(new String[0])) != 0;
    }

    private boolean delete(Object model, g wrapper) {
        List<String> args = new ArrayList<>();
        String where = a(model).getQuery(args);
        return wrapper.database.delete(b(), where, args.toArray(new String[0])) != 0;
    }
}
