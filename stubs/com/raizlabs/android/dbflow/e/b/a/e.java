// Stand-in for DBFlow 3.x's FloatProperty (obfuscated e.b.a.e), which no registry serves.
package com.raizlabs.android.dbflow.e.b.a;

public class e extends a_2 {
    public e(Class<?> table, String name) {
        super(table, name);
    }
}
