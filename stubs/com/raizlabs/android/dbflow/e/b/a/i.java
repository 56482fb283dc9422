// Stand-in for DBFlow 3.x's LongProperty (obfuscated e.b.a.i), which no registry serves.
package com.raizlabs.android.dbflow.e.b.a;

public class i extends a_2 {
    public i(Class<?> table, String name) {
        super(table, name);
    }
}
