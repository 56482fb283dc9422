// Stand-in for DBFlow 3.x's DatabaseDefinition (obfuscated c_2), which no registry serves: an
// Android SQLite database whose creation runs each registered table adapter's creation query.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.f.b.g;
import com.raizlabs.android.dbflow.f.i;

import java.util.LinkedHashMap;
import java.util.Map;

public class c_2 {
    private final Map<Class<?>, i> adapters = new LinkedHashMap<>();
    private final SQLiteOpenHelper helper;

    c_2(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (i adapter : adapters.values()) {
                    db.execSQL(adapter.r());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    void put(i adapter) {
        adapters.put(adapter.x(), adapter);
    }

    public i getModelAdapterForTable(Class<?> table) {
        return adapters.get(table);
    }

    public g getWritableDatabase() {
        return new g(helper.getWritableDatabase());
    }
}
