// Stand-in for DBFlow 3.x's ConditionGroup (obfuscated e.b.g), which no registry serves: the
// conditions joined by AND.
package com.raizlabs.android.dbflow.e.b;

import java.util.ArrayList;
import java.util.List;

public class g implements u {
    private final List<u> conditions = new ArrayList<>();

    /** clause */
    public static g i() {
        return new g();
    }

    /** and */
    public g c(u condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public void appendTo(StringBuilder sql, List<String> args) {
        for (int n = 0; n < conditions.size(); n++) {
            sql.append(n > 0 ? " AND " : "");
            conditions.get(n).appendTo(sql, args);
        }
    }

    /** The WHERE text, or null when there is no condition; its values go into args. */
    public String getQuery(List<String> args) {
        StringBuilder sql = new StringBuilder();
        appendTo(sql, args);
        return sql.length() > 0 ? sql.toString() : null;
    }
}
