// Stand-in for DBFlow 3.x's IntProperty (obfuscated e.b.a.h), which no registry serves.
package com.raizlabs.android.dbflow.e.b.a;

public class h extends a_2 {
    public h(Class<?> table, String name) {
        super(table, name);
    }
}
