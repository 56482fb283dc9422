// Stand-in for TableDataClickListener of the TableView library (de.codecrafters.tableview 2.x),
// which no registry serves, under the obfuscated name the code calls.
package de.codecrafters.tableview.b;

public interface b_2<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
