// Stand-in for DBFlow 3.x's Property (obfuscated e.b.a.k), which no registry serves.
package com.raizlabs.android.dbflow.e.b.a;

public class k<T> extends a_2 {
    public k(Class<?> table, String name) {
        super(table, name);
    }
}
