// Stand-in for DBFlow 3.x's DatabaseWrapper (obfuscated f.b.g), which no registry serves.
package com.raizlabs.android.dbflow.f.b;

import android.database.sqlite.SQLiteDatabase;

public class g {
    public final SQLiteDatabase database;

    public g(SQLiteDatabase database) {
        this.database = database;
    }
}
