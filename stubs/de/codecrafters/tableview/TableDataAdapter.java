// Stand-in for TableDataAdapter of the TableView library (de.codecrafters.tableview 2.x), which no
// registry serves, under its real name: the adapter f (see there).
package de.codecrafters.tableview;

import android.content.Context;

import java.util.List;

public abstract class TableDataAdapter<T> extends f<T> {
    public TableDataAdapter(Context context, List<T> data) {
        super(context, data);
    }
}
