// Stand-in for DBFlow 3.x's FlowManager, which no registry serves: holds the app's one database
// (see d_2) and finds each model class's adapter.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.f.b.g;
import com.raizlabs.android.dbflow.f.i;

public final class FlowManager {
    private static Context context;
    private static c_2 database;

    /** Call once at app start; the tables are created when the database is first opened. */
    public static void init(Context context) {
        FlowManager.context = context.getApplicationContext();
        database = new d_2(FlowManager.context).database;
    }

    /** getContext */
    public static Context c() {
        return context;
    }

    /** getTableName */
    public static String a(Class<?> table) {
        return getModelAdapter(table).b();
    }

    public static i getModelAdapter(Class<?> table) {
        return database.getModelAdapterForTable(table);
    }

    public static g getWritableDatabaseForTable(Class<?> table) {
        return database.getWritableDatabase();
    }
}
