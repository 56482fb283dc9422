// Stand-in for LongPressAwareTableDataAdapter of the TableView library (de.codecrafters.tableview
// 2.x), which no registry serves, under the obfuscated names the code calls: the last long-pressed
// row gets its cells from c (getLongPressCellView), the others from b (getDefaultCellView), until
// a row is clicked.
package de.codecrafters.tableview.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.codecrafters.tableview.b.b_2;
import de.codecrafters.tableview.b.c_2;
import de.codecrafters.tableview.f;
import de.codecrafters.tableview.j;

import java.util.List;

public abstract class a_2<T> extends f<T> {
    private int longPressedRow = -1;

    public a_2(Context context, List<T> data, j<T> tableView) {
        super(context, data);
        tableView.a((c_2<T>) (row, item) -> {
            longPressedRow = row;
            notifyDataSetChanged();
            return false;
        });
        tableView.a((b_2<T>) (row, item) -> {
            longPressedRow = -1;
            notifyDataSetChanged();
        });
    }

    public abstract View b(int rowIndex, int columnIndex, ViewGroup parentView);

    public abstract View c(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return rowIndex == longPressedRow ? c(rowIndex, columnIndex, parentView) : b(rowIndex, columnIndex, parentView);
    }
}
