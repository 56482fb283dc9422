// Stand-in for SortStateViewProvider of the TableView library (de.codecrafters.tableview 2.x),
// which no registry serves: gives the drawable shown in a sortable column's header.
package de.codecrafters.tableview;

public interface SortStateViewProvider {
    /** sortState is 0 when unsorted, 1 ascending, -1 descending; 0 means no drawable. */
    int getSortStateViewResource(int sortState);
}
