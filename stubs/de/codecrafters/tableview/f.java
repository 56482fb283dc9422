// Stand-in for TableDataAdapter of the TableView library (de.codecrafters.tableview 2.x), which no
// registry serves, under the obfuscated name f the code calls: builds each row from one cell view
// per column, sized by the table's column weights.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

public abstract class f<T> extends ArrayAdapter<T> {
    j<T> table;
    private final List<T> data;

    public f(Context context, List<T> data) {
        super(context, -1, data);
        this.data = data;
    }

    /** getData: the rows themselves; changes show after notifyDataSetChanged(). */
    public List<T> a() {
        return data;
    }

    /** getRowData */
    public T a(int rowIndex) {
        return getItem(rowIndex);
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        for (int column = 0; column < table.columnCount(); column++) {
            View cell = getCellView(rowIndex, column, row);
            row.addView(cell != null ? cell : new View(getContext()),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, table.weight(column)));
        }
        return row;
    }
}
