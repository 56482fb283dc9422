/*
 * Turns each trip into one row of text cells for the sortable table: id, amount, start time,
 * payment-type icon and distance, in columns 0 to 4. getCellView fetches the row's trip and builds
 * a new TextView for each cell. It uses createCell for plain text, or createStyledCell when the
 * text is an icon glyph that needs the icon font, which the constructor loads once from assets.
 * Amounts in hundredths and distances in tenths are scaled and printed with two decimals, and any
 * case that cannot be rendered leaves the cell null.
 */
package ifac.td.taxi.view.shiftsummarydetail.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import ifac.td.taxi.R;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.service.BravoService;

import java.text.DecimalFormat;
import java.util.List;

class ShiftDetailTableAdapter extends TableDataAdapter<Trip> {

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_AMOUNT = 1;
    private static final int COLUMN_TIME = 2;
    private static final int COLUMN_PAYMENT_TYPE = 3;
    private static final int COLUMN_DISTANCE_INDEX = 4;
    private static final float CELL_TEXT_SIZE = 16;

    private final Typeface iconTypeface;

    ShiftDetailTableAdapter(final Context context, final List<Trip> data) {
        super(context, data);
        // Loaded once per adapter from the app's assets and shared by every payment-type cell.
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "FontAwesome.otf");
    }

    private View createCell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // Padding is in pixels (20 left and right, 10 top and bottom), while the text size of 16
        // is in scaled pixels.
        view.setPadding(20, 10, 20, 10);
        view.setTextSize(CELL_TEXT_SIZE);
        return view;
    }

    private TextView createStyledCell(String text, Typeface typeface) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(20, 10, 20, 10);
        view.setTextSize(CELL_TEXT_SIZE);
        view.setTypeface(typeface);
        return view;
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        Trip trip = getRowData(rowIndex);
        View renderedView = null;
        // Created anew for each cell and shared by the amount and distance columns.
        DecimalFormat df = new DecimalFormat("0.00");
        switch (columnIndex) {
            case COLUMN_ID:
                renderedView = createCell("" + trip.getId());
                break;
            case COLUMN_AMOUNT:
                // The total amount is in hundredths, so 1250 shows as "12.50". DecimalFormat uses the
                // default locale, so the separator may be a comma.
                renderedView = createCell(df.format(trip.getTotalAmount() / 100.0f));
                break;
            case COLUMN_TIME:
                String time = BravoService.formatDateTime(trip.getInitDate());
                // hours and minutes are taken from fixed positions of the formatted date
                if (time.length() >= 14) {
                    // Characters 9–10 become the hours and 12–13 the minutes; a formatted string
                    // shorter than 14 characters leaves the cell null.
                    renderedView = createCell(time.substring(9, 11) + ":" + time.substring(12, 14));
                }
                break;
            case COLUMN_PAYMENT_TYPE:
                // The payment type comes from getPaymentMethod(). Any value other than the three below
                // leaves the cell null.
                switch (trip.getPaymentMethod()) {
                    case "CASH":
                        renderedView = createStyledCell(getContext().getString(R.string.icon_money), iconTypeface);
                        break;
                    case "SUBSCRIBER":
                        renderedView = createStyledCell(getContext().getString(R.string.icon_subscriber), iconTypeface);
                        break;
                    case "CC":
                        renderedView = createStyledCell(getContext().getString(R.string.icon_credit_card), iconTypeface);
                        break;
                }
                break;
            case COLUMN_DISTANCE_INDEX:
                int distance = trip.getDistance();
                // -1 is shown as "?"; any other value is in tenths, so 125 shows as "12.50"
                // followed by the distance unit string.
                if (distance == -1) {
                    renderedView = createCell("?");
                } else {
                    renderedView = createCell(df.format(distance / 10.0f) + getContext().getString(R.string.distance_unit));
                }
                break;
        }
        // Null is also returned for a column index outside 0 to 4.
        return renderedView;
    }
}
