// Stand-in for SimpleTableHeaderAdapter of the TableView library (de.codecrafters.tableview 2.x),
// which no registry serves, under the obfuscated names the code calls: one bold text header per
// column.
package de.codecrafters.tableview.e;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class c_2 {
    private final Context context;
    public final String[] headers;
    private int textColor = 0x99000000;
    private int paddingTop = 20;
    private int paddingBottom = 20;

    public c_2(Context context, String... headers) {
        this.context = context;
        this.headers = headers;
    }

    /** setTextColor */
    public void h(int color) {
        textColor = color;
    }

    /** setPaddingTop */
    public void c(int padding) {
        paddingTop = padding;
    }

    /** setPaddingBottom */
    public void e(int padding) {
        paddingBottom = padding;
    }

    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView view = new TextView(context);
        view.setText(headers[columnIndex]);
        view.setPadding(20, paddingTop, 20, paddingBottom);
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        view.setTextSize(18);
        view.setTextColor(textColor);
        return view;
    }
}
