// Stand-in for SimpleTableHeaderAdapter of the TableView library (de.codecrafters.tableview 2.x),
// which no registry serves, under its real name: the header adapter e.c_2 (see there).
package de.codecrafters.tableview.toolkit;

import android.content.Context;

import de.codecrafters.tableview.e.c_2;

public class SimpleTableHeaderAdapter extends c_2 {
    public SimpleTableHeaderAdapter(Context context, String... headers) {
        super(context, headers);
    }
}
