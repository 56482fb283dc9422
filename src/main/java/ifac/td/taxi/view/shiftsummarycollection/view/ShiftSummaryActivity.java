/*
 * Lists shifts in a sortable four-column table and lets the user open, export or delete one. On
 * the first start it sends a request through the presenter, and the table is filled only later,
 * when the presenter calls showShifts. A plain click opens the shift's detail screen. A long press
 * opens a contextual action mode for the pressed shift, kept in selectedShift, whose export and
 * delete items act on that shift. The presenter is registered in onStart and unregistered in
 * onStop.
 */
package ifac.td.taxi.view.shiftsummarycollection.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import de.codecrafters.tableview.SortableTableView;

import ifac.td.taxi.R;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.shiftsummarycollection.presenter.ShiftSummaryPresenter;
import ifac.td.taxi.view.shiftsummarydetail.view.ShiftDetailActivity;

import java.io.File;
import java.util.List;

public class ShiftSummaryActivity extends AppCompatActivity  implements ShiftSummaryView {

    /**
     * These indexes must match the header order in showShifts and the case numbers in
     * ShiftSummaryTableAdapter's cell rendering.
     */
    private final static int COLUMN_NUMBER = 0;

    private final static int COLUMN_START = 1;

    private final static int COLUMN_END = 2;

    private final static int COLUMN_AMOUNT = 3;

    private ShiftSummaryPresenter presenter;

    private SortableTableView<Shift> tableView;

    /**
     * Non-null only while the contextual bar is shown; startActionMode refuses to open a second
     * one.
     */
    private ActionMode actionMode;

    /**
     * Set only by a long press and never cleared, so it still holds the last pressed shift after
     * the mode ends.
     */
    private Shift selectedShift;

    /**
     * Makes the initial request run once per activity instance, not again each time the screen
     * returns from another activity; a recreated activity starts at false and asks again.
     */
    private boolean dataLoaded;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_action_shift, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu item) {
            // False reports that the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.export:
                    // The mode is not finished here: openCsv closes it once the export
                    // notification arrives, and if the shift has no trips it stays open.
                    if (selectedShift != null) {
                        presenter.loadShifts(selectedShift.getId());
                    }
                    return false;
                case R.id.delete:
                    if (selectedShift != null) {
                        // The row is first removed from the table's backing list and redrawn, then
                        // the shift itself is deleted and the mode closed.
                        de.codecrafters.tableview.f adapter = tableView.e();
                        adapter.a().remove(selectedShift);
                        adapter.notifyDataSetChanged();
                        selectedShift.delete();
                        actionMode.finish();
                    }
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this lets the next long press open a new action mode.
            actionMode = null;
        }
    };

    /**
     * startActionMode returns false while a mode is already open, so a second long press does not
     * change the selection.
     */
    private de.codecrafters.tableview.b.c_2<Shift> longClickListener = (rowIndex, clickedSongInfo) -> {
        return startActionMode(rowIndex,clickedSongInfo);
    };

    private de.codecrafters.tableview.b.b_2<Shift> clickListener = (rowIndex, clickedSongInfo) -> openShiftDetail(rowIndex,clickedSongInfo);

    /**
     * setup relative sizes of columns in table for having all the data writ on the table.
     */
   private void setupColumns() {
        // Start and end get the largest weights because they show date strings.
        tableView.a(COLUMN_NUMBER, 2);
        tableView.a(COLUMN_START, 5);
        tableView.a(COLUMN_END, 5);
        tableView.a(COLUMN_AMOUNT, 4);
    }

    private void generateCsv() {
        presenter.exportCsv();
    }
    /**
     * Only the amount and number columns get comparators; start and end have none here.
     */
    private void setupColumnComparators() {
        tableView.a(COLUMN_AMOUNT, ShiftAmountComparator.getInstance());
        tableView.a(COLUMN_NUMBER, ShiftNumberComparator.getInstance());
    }

    @Override
    public void openCsv() {
        // Closes the action mode when an export started from it has finished.
        if (actionMode != null) {
            actionMode.finish();
        }
        // The path is fixed to resumen.csv in the external storage root, and the MIME type is
        // looked up from the csv extension for whichever app views it.
        File file = new File(Environment.getExternalStorageDirectory() + "/resumen.csv");
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension("csv");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivityForResult(intent, 10);
    }


    /**
     * Open shift details.
     */
    void openShiftDetail(int rowIndex, Shift clickedShift) {
        Intent shiftDetailActivity = new Intent(getApplicationContext(), ShiftDetailActivity.class);
        // Only the id is passed, under Shift.SHIFT_ID_KEY, for the detail screen to look the shift
        // up by.
        shiftDetailActivity.putExtra(Shift.SHIFT_ID_KEY, clickedShift.getId());
        startActivity(shiftDetailActivity);
    }
    /**
     * Shows the shifts in the table.
     */
    @Override
    public void showShifts(List<Shift> shifts) {
        // Header order follows the COLUMN_ constants: number, start, end, amount.
        String[] headers = {"#", getString(R.string.incio), getString(R.string.fin), TDActivity.getAmountLabel()};
        de.codecrafters.tableview.e.c_2 tableHeaderAdapter = new de.codecrafters.tableview.e.c_2(this, headers);
        tableHeaderAdapter.h(Color.WHITE);
        tableHeaderAdapter.c(45);
        tableHeaderAdapter.e(45);
        tableView.a(tableHeaderAdapter);
        tableView.a(de.codecrafters.tableview.e.d_2.b());
        // Each call rebuilds the header, data adapter, listeners and comparators, so a repeated
        // showShifts replaces the table with the new list.
        tableView.a(new ShiftSummaryTableAdapter(this, shifts, tableView));
        tableView.a(clickListener);
        tableView.a(longClickListener);
        setupColumnComparators();
    }

    boolean startActionMode(int rowIndex, Shift clickedShift) {
        // Only one contextual mode at a time; the press is reported as not handled.
        if (actionMode != null) {
            return false;
        }
        selectedShift = clickedShift;
        actionMode = startSupportActionMode(actionModeCallback);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        setContentView(R.layout.list_shifts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.edit_toolbar);
        setSupportActionBar(toolbar);
        presenter = new ShiftSummaryPresenter(this);
        tableView = (SortableTableView<Shift>) findViewById(R.id.tableView);
        tableView.c(R.drawable.backgroundbottom);
        // Column widths are set once, before any data arrives.
        setupColumns();
        dataLoaded = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before the request is queued means the presenter is already subscribed when
        // a reply can be posted.
        presenter.register();
        if (!dataLoaded) {
            generateCsv();
            dataLoaded = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.unregister();
    }
}
