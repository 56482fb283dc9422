// Stand-in for TableDataLongClickListener of the TableView library (de.codecrafters.tableview 2.x),
// which no registry serves, under the obfuscated name the code calls.
package de.codecrafters.tableview.b;

public interface c_2<T> {
    /** Returns true when the long click was handled. */
    boolean onDataLongClicked(int rowIndex, T clickedData);
}
