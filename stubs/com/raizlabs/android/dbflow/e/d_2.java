// Stand-in for DBFlow 3.x's QueryBuilder (obfuscated e.d_2), which no registry serves.
package com.raizlabs.android.dbflow.e;

public class d_2 {
    /** quoteIfNeeded: wraps a name in backticks unless it has them. */
    public static String f(String name) {
        return name.startsWith("`") && name.endsWith("`") ? name : "`" + name + "`";
    }
}
