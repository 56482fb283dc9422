// Stand-in for DBFlow 3.x's BaseModel (obfuscated f.b_2), which no registry serves: a model that
// writes itself through its table's adapter.
package com.raizlabs.android.dbflow.f;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.f.b.g;

public class b_2 {
    /** getModelAdapter */
    public i c_() {
        return FlowManager.getModelAdapter(getClass());
    }

    /** save */
    public boolean b() {
        return c_().a_(this);
    }

    public boolean b(g wrapper) {
        return c_().a_(this, wrapper);
    }

    /** delete */
    public boolean c() {
        return c_().d(this);
    }

    public boolean c(g wrapper) {
        return c_().d(this, wrapper);
    }

    public boolean delete() {
        return c();
    }

    /** update */
    public boolean d() {
        return c_().c(this);
    }

    public boolean d(g wrapper) {
        return c_().c(this, wrapper);
    }

    /** insert */
    public long e() {
        return c_().b_(this);
    }

    public long e(g wrapper) {
        return c_().b(this, wrapper);
    }

    /** exists */
    public boolean g() {
        return c_().a(this, FlowManager.getWritableDatabaseForTable(getClass()));
    }
}
