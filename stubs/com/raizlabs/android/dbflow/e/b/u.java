// Stand-in for DBFlow 3.x's SQLCondition (obfuscated e.b.u), which no registry serves.
package com.raizlabs.android.dbflow.e.b;

import java.util.List;

public interface u {
    /** Appends this condition's SQL with a ? for each value, and adds the values in order. */
    void appendTo(StringBuilder sql, List<String> args);
}
