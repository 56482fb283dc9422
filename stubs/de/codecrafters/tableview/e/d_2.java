// Stand-in for SortStateViewProviders of the TableView library (de.codecrafters.tableview 2.x),
// which no registry serves, under the obfuscated names the code calls.
package de.codecrafters.tableview.e;

import de.codecrafters.tableview.SortStateViewProvider;

public final class d_2 {
    /** brightArrows: light arrows, for headers on a dark background. */
    public static SortStateViewProvider b() {
        return state -> state > 0 ? android.R.drawable.arrow_up_float : state < 0 ? android.R.drawable.arrow_down_float : 0;
    }
}
