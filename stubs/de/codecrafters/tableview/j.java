// Stand-in for the TableView library (de.codecrafters.tableview 2.x), which no registry serves:
// its TableView under the obfuscated name j the code calls. A vertical LinearLayout with a header
// row from the header adapter and a ListView whose rows come from the data adapter.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.codecrafters.tableview.b.b_2;
import de.codecrafters.tableview.b.c_2;

import java.util.ArrayList;
import java.util.List;

public class j<T> extends LinearLayout {
    private final LinearLayout header;
    private final ListView rows;
    private final SparseIntArray weights = new SparseIntArray();
    private final List<b_2<T>> clickListeners = new ArrayList<>();
    private final List<c_2<T>> longClickListeners = new ArrayList<>();
    private de.codecrafters.tableview.e.c_2 headerAdapter;
    private f<T> dataAdapter;

    public j(Context context) {
        this(context, null);
    }

    public j(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows = new ListView(context);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        rows.setOnItemClickListener((parent, view, row, id) -> {
            for (b_2<T> listener : clickListeners) listener.onDataClicked(row, dataAdapter.getItem(row));
        });
        rows.setOnItemLongClickListener((parent, view, row, id) -> {
            boolean handled = false;
            for (c_2<T> listener : longClickListeners) handled |= listener.onDataLongClicked(row, dataAdapter.getItem(row));
            return handled;
        });
    }

    /** setColumnWeight: the column's share of the width (1 unless set). */
    public void a(int column, int weight) {
        weights.put(column, weight);
        refresh();
    }

    public void setColumnWeight(int column, int weight) {
        a(column, weight);
    }

    public void a(de.codecrafters.tableview.e.c_2 adapter) {
        headerAdapter = adapter;
        refresh();
    }

    public void setHeaderAdapter(de.codecrafters.tableview.e.c_2 adapter) {
        a(adapter);
    }

    public void a(f<T> adapter) {
        dataAdapter = adapter;
        adapter.table = this;
        rows.setAdapter(adapter);
    }

    public void setDataAdapter(f<T> adapter) {
        a(adapter);
    }

    /** getDataAdapter */
    public f<T> e() {
        return dataAdapter;
    }

    /** addDataClickListener */
    public void a(b_2<T> listener) {
        clickListeners.add(listener);
    }

    /** addDataLongClickListener: the long click counts as handled if any listener returns true. */
    public void a(c_2<T> listener) {
        longClickListeners.add(listener);
    }

    /** setHeaderBackground */
    public void c(int resId) {
        header.setBackgroundResource(resId);
    }

    int columnCount() {
        return headerAdapter != null ? headerAdapter.headers.length : weights.size();
    }

    int weight(int column) {
        return weights.get(column, 1);
    }

    /** Rebuilds the header row and redraws the rows. */
    void refresh() {
        header.removeAllViews();
        for (int column = 0; headerAdapter != null && column < columnCount(); column++) {
            View view = headerAdapter.getHeaderView(column, header);
            header.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight(column)));
            onHeaderView(column, view);
        }
        if (dataAdapter != null) dataAdapter.notifyDataSetChanged();
    }

    void onHeaderView(int column, View view) {
    }
}
