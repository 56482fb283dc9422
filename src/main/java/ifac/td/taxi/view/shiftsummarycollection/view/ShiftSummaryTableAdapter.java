/*
 * Renders each shift as a row of four plain text cells: id, start date, end date and amount. Both
 * render methods, b and c, build the same cell through createTextView, so no layout resource is
 * needed.
 */
package ifac.td.taxi.view.shiftsummarycollection.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.j;

import ifac.td.taxi.trip.Shift;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Table adapter from shifts.
 */
class ShiftSummaryTableAdapter extends de.codecrafters.tableview.e.a_2<Shift> {

    private static final float TEXT_SIZE = 16f;

    ShiftSummaryTableAdapter(Context context, List<Shift> data, j<Shift> tableView) {
        super(context, data, tableView);
    }

    /**
     * @param string of a shift line.
     * @return a view of table cell.
     */
    private View createTextView(String string) {
        // A new TextView is built for every cell; none is reused.
        TextView textview = new TextView(getContext());
        textview.setText(string);
        textview.setPadding(20, 10, 20, 10);
        textview.setTextSize(TEXT_SIZE);
        return textview;
    }

    @Override
    public View b(int rowIndex, int columnIndex, ViewGroup parentView) {
        View renderedView = null;
        Shift shift = a(rowIndex);

        // A column index outside 0 to 3 leaves the view null.
        switch (columnIndex) {
            case 0:
                String id = "" + shift.getId();
                renderedView = createTextView(id);
                break;
            case 1:
                renderedView = createTextView(shift.getStartDate());
                break;
            case 2:
                renderedView = createTextView(shift.getEndDate());
                break;
            case 3:
                // The int amount is divided by 100 and shown with two decimals: 1250 becomes
                // 12.50, or 12,50 under a locale that uses a decimal comma.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                renderedView = createTextView(decimalFormat.format((float) shift.getAmount() / 100f));
                break;
        }
        return renderedView;
    }

    @Override
    public View c(int rowIndex, int columnIndex, ViewGroup parentView) {
        return b(rowIndex, columnIndex, parentView);
    }
}
