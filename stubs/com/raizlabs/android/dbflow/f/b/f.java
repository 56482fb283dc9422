// Stand-in for DBFlow 3.x's DatabaseStatement (obfuscated f.b.f), which no registry serves: binds
// values into an Android SQLite statement.
package com.raizlabs.android.dbflow.f.b;

import android.database.sqlite.SQLiteStatement;

public class f {
    private final SQLiteStatement statement;

    public f(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    /** bindNull */
    public void a(int index) {
        statement.bindNull(index);
    }
}
