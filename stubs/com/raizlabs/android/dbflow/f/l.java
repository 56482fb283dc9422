// Stand-in for DBFlow 3.x's QueryModelAdapter (obfuscated f.l), which no registry serves: makes
// and fills the model of one query row.
package com.raizlabs.android.dbflow.f;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.c_2;

public abstract class l {
    public l(c_2 databaseDefinition) {
    }

    /** getModelClass */
    public abstract Class<?> x();

    /** loadFromCursor */
    public abstract void a(Cursor cursor, Object model);

    /** newInstance */
    public abstract Object a();
}
