// Stand-in for DBFlow 3.x's BaseProperty (obfuscated e.b.a.a_2), which no registry serves: a
// table column.
package com.raizlabs.android.dbflow.e.b.a;

import com.raizlabs.android.dbflow.e.b.u;

public class a_2 implements f {
    private final String name;

    public a_2(Class<?> table, String name) {
        this.name = com.raizlabs.android.dbflow.e.d_2.f(name);
    }

    /** eq: column = value, with the value as a parameter. */
    public u b(Object value) {
        return (sql, args) -> {
            sql.append(name).append("=?");
            args.add(String.valueOf(value));
        };
    }

    /** The quoted column name. */
    @Override
    public String toString() {
        return name;
    }
}
