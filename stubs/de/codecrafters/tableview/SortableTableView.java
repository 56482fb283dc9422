// Stand-in for SortableTableView of the TableView library (de.codecrafters.tableview 2.x), which no
// registry serves: a click on the header of a column with a comparator sorts the rows by it, a
// second click reverses the order. Members under the names the code calls, real and obfuscated.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;

public class SortableTableView<T> extends j<T> {
    private final SparseArray<Comparator<? super T>> comparators = new SparseArray<>();
    private SortStateViewProvider sortStateViewProvider;
    private int sortedColumn = -1;
    private boolean ascending;

    public SortableTableView(Context context) {
        super(context);
    }

    public SortableTableView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void a(int column, Comparator<? super T> comparator) {
        comparators.put(column, comparator);
        refresh();
    }

    public void setColumnComparator(int column, Comparator<? super T> comparator) {
        a(column, comparator);
    }

    /** setHeaderSortStateViewProvider */
    public void a(SortStateViewProvider provider) {
        sortStateViewProvider = provider;
        refresh();
    }

    /** New data is shown in its own order. */
    @Override
    public void a(f<T> adapter) {
        sortedColumn = -1;
        super.a(adapter);
        refresh();
    }

    @Override
    void onHeaderView(int column, View view) {
        if (comparators.get(column) == null) return;
        view.setOnClickListener(v -> sort(column));
        if (sortStateViewProvider != null && view instanceof TextView) {
            int state = column != sortedColumn ? 0 : ascending ? 1 : -1;
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, sortStateViewProvider.getSortStateViewResource(state), 0);
        }
    }

    private void sort(int column) {
        ascending = column != sortedColumn || !ascending;
        sortedColumn = column;
        Comparator<? super T> comparator = comparators.get(column);
        if (e() != null) Collections.sort(e().a(), ascending ? comparator : Collections.reverseOrder(comparator));
        refresh();
    }
}
