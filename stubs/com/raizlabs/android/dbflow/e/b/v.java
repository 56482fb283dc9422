// Stand-in for DBFlow 3.x's SQLite query builder (obfuscated e.b.v), which no registry serves:
// SELECT ... FROM table WHERE ... with ? parameters, rows loaded through the table's adapter.
package com.raizlabs.android.dbflow.e.b;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.a.f;
import com.raizlabs.android.dbflow.f.i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class v {
    /** select: no property selects every column. */
    public static Select a(f... properties) {
        return new Select(properties.length == 0 ? "*"
                : Arrays.stream(properties).map(String::valueOf).collect(Collectors.joining(",")));
    }

    /** selectCountOf */
    public static Select b() {
        return new Select("COUNT(*)");
    }

    public static class Select {
        private final String columns;

        Select(String columns) {
            this.columns = columns;
        }

        /** from */
        public <T> Where<T> a(Class<T> table) {
            return new Where<>(columns, table);
        }
    }

    public static class Where<T> {
        private final String columns;
        private final Class<T> table;
        private final g conditions = g.i();
        private final List<String> args = new ArrayList<>();

        Where(String columns, Class<T> table) {
            this.columns = columns;
            this.table = table;
        }

        /** where */
        public Where<T> a(u... conditions) {
            for (u condition : conditions) {
                this.conditions.c(condition);
            }
            return this;
        }

        private String query() {
            args.clear();
            String where = conditions.getQuery(args);
            return "SELECT " + columns + " FROM " + FlowManager.a(table) + (where != null ? " WHERE " + where : "");
        }

        /** queryList */
        public List<T> c() {
            i adapter = FlowManager.getModelAdapter(table);
            String sql = query();
            List<T> models = new ArrayList<>();
            try (Cursor cursor = FlowManager.getWritableDatabaseForTable(table).database
                    .rawQuery(sql, args.toArray(new String[0]))) {
                while (cursor.moveToNext()) {
                    T model = table.cast(adapter.a());
                    adapter.a(cursor, model);
                    models.add(model);
                }
            }
            return models;
        }

        /** hasData: the query's first value is above 0, as a count is for matching rows. */
        public boolean e(com.raizlabs.android.dbflow.f.b.g wrapper) {
            String sql = query();
            return DatabaseUtils.longForQuery(wrapper.database, sql, args.toArray(new String[0])) > 0;
        }
    }
}
