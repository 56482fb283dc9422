/*
 * Shows the trips of one shift in a sortable table, with print, CSV export and e-mail buttons
 * beneath it. onCreate reads the shift id from the launching intent, creates the presenter with
 * this activity as its ShiftDetailView, and sets up the table columns and the button grid. onStart
 * registers the presenter, asks it once per activity instance for the shift's trips, and binds to
 * BravoService; onStop undoes the registration and the binding. showTrips fills the table, while
 * openCsv and sendEmailWithCsv2 pass the CSV file at the root of external storage to other apps.
 * The print button needs the bound service, and the other two buttons go through the presenter.
 */
package ifac.td.taxi.view.shiftsummarydetail.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.td.taxi.DebugLog;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import ifac.td.taxi.R;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.share.FileShareUtils;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.shiftsummarydetail.presenter.ShiftDetailPresenter;

import java.io.File;
import java.util.List;

public class ShiftDetailActivity extends Activity implements ShiftDetailView {

    private static final String TAG = "ShiftDetailActivity";
    public static final int REQUEST_SEND_EMAIL = 0;
    public static final int REQUEST_EXPORT_CSV = 1;
    public static final int REQUEST_GET_BRAVO_SERVICE = 2;
    public static final int REQUEST_VIEW_FILE = 3;
    public static final int REQUEST_SHARE_FILE = 4;
    /**
     * Request codes passed with the intents started by openCsv (viewer) and sendEmailWithCsv2
     * (share).
     */
    private static final int REQUEST_OPEN_CSV = 10;
    private static final int REQUEST_EMAIL_CSV = 20;

    private ShiftDetailPresenter presenter;

    private SortableTableView<Trip> tableView;


    /**
     * Set when the service connects and cleared when it disconnects, so it can be null while the
     * screen is visible; a print press then does nothing.
     */
    private BravoService bravoService;

    /**
     * Shift id from the launching intent, or -1 when the extra is missing; it is used for loading,
     * for printing and in the e-mail subject.
     */
    private int shiftNumber;

    /**
     * Cleared in onCreate and set after the first load in onStart, so returning from the CSV
     * viewer or the mail app does not reload the trips.
     */
    private boolean dataLoaded;

    boolean serviceBound = false;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids equal the grid positions that ShiftButtonGridAdapter assigns, so 0, 1 and 2
            // match the buttons set in setupButtons.
            switch (v.getId()) {
                case 0:
                    // print
                    if (bravoService != null) {
                        // The shift number is sent to the service as a decimal string.
                        bravoService.setParameters2(900, 0, "" + shiftNumber, 0);
                    }
                    break;

                case 1:
                    // export csv
                    presenter.generateImportCsv();
                    break;

                case 2:
                    // send csv by e-mail
                    presenter.generateEmailCsv();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * serviceBound is set when onStart binds, and it decides whether onStop unbinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BravoService.BravoBinder binder = (BravoService.BravoBinder) service;
            bravoService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the reference is dropped; serviceBound stays set, so onStop still unbinds.
            bravoService = null;
        }
    };

    private void setupButtons() {
        GridView buttonGridView = (GridView) findViewById(R.id.buttonGridTrips);
        ShiftButtonGridAdapter mImageAdapter = new ShiftButtonGridAdapter(ShiftDetailActivity.this, buttonClickListener);
        // Only three of the adapter's twelve slots are used, matching the three cases in
        // buttonClickListener.
        mImageAdapter.setCount(3);
        mImageAdapter.setButton(0, AppUtils.getButtonDrawable(2, getApplicationContext()),
                R.drawable.imprimir, getString(R.string.strImprimir));
        mImageAdapter.setButton(1, AppUtils.getButtonDrawable(0, getApplicationContext()),
                R.drawable.exportar_csv, getString(R.string.exportar_csv));
        mImageAdapter.setButton(2, AppUtils.getButtonDrawable(3, getApplicationContext()),
                R.drawable.mail, getString(R.string.shift_detail_button_email_csv));
        buttonGridView.setAdapter(mImageAdapter);
    }

    private void setupColumns() {
        // Weights 1, 1, 1, 1 and 2 give the distance column a third of the width (2 of 6) and each
        // other column a sixth.
        tableView.setColumnWeight(0, 1);
        tableView.setColumnWeight(1, 1);
        tableView.setColumnWeight(2, 1);
        tableView.setColumnWeight(3, 1);
        tableView.setColumnWeight(4, 2);
    }

    private void loadTrips() {
        presenter.loadTrips(shiftNumber);
    }

    private void setupColumnComparators() {
        // Column 2 shows the time but is ordered by TripIdComparator, that is, by trip id; column
        // 3, the payment type, gets no comparator.
        tableView.setColumnComparator(0, NumberComparator.getInstance());
        tableView.setColumnComparator(1, AmountComparator.getInstance());
        tableView.setColumnComparator(2, TripIdComparator.getInstance());
        tableView.setColumnComparator(4, DistanceComparator.getInstance());
    }

    @Override
    public void openCsv() {
        // The same fixed path that sendEmailWithCsv2 uses, at the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory() + "/resumen.csv");
        Intent intent = FileShareUtils.createViewFileIntent(file);
        startActivityForResult(intent, REQUEST_OPEN_CSV);
    }

    @Override
    public void showTrips(List<Trip> trips) {
        // Header titles follow ShiftDetailTableAdapter's column indexes: id, amount under the
        // currency label, time, payment and distance.
        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(this,
                "#", TDActivity.getCurrencyLabel(),
                getString(R.string.hora),
                getString(R.string.pago),
                getString(R.string.distancia));
        simpleTableHeaderAdapter.h(-1);
        tableView.setHeaderAdapter(simpleTableHeaderAdapter);

        tableView.a(de.codecrafters.tableview.e.d_2.b());

        // A new data adapter and comparators are installed every time trips are shown, with the
        // comparators set after the adapter.
        tableView.setDataAdapter(new ShiftDetailTableAdapter(this, trips));
        setupColumnComparators();
    }

    @Override
    public void sendEmailWithCsv2() {
        DebugLog.debug(TAG, "sendEmailWithCsv()");

        File file = new File(Environment.getExternalStorageDirectory() + "/resumen.csv");
        // The subject string is formatted with the shift number.
        Intent intent = FileShareUtils.shareFile(this, getString(R.string.shift_detail_email_subject, shiftNumber), file);
        // If the share activity cannot be started, for example because no app handles the intent,
        // the error is only logged.
        try {
            startActivityForResult(intent, REQUEST_EMAIL_CSV);
        } catch (Exception e) {
            DebugLog.error(TAG, "ERROR enviando csv " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_trips);

        Intent intent = getIntent();
        shiftNumber = intent.getIntExtra(Shift.SHIFT_ID_KEY, -1);
        this.presenter = new ShiftDetailPresenter(this);

        tableView = (SortableTableView) findViewById(R.id.tableView);
        tableView.c(R.drawable.backgroundbottom);
        setupColumns();
        setupButtons();
        dataLoaded = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register here and unregister in onStop bracket the period in which the activity is
        // visible.
        presenter.register();

        if (!dataLoaded) {
            loadTrips();
            dataLoaded = true;
        }

        Intent intent = new Intent(this, BravoService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.unregister();
        // Unbind from the service
        if (serviceBound) {
            unbindService(serviceConnection);
            // Reset so that the next onStart records a fresh binding.
            serviceBound = false;
        }
    }
}
