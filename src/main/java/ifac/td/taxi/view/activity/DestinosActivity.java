/*
 * Shows up to seven address strings in a list and returns the one the driver taps: the pickup and
 * up to six destinations, all read from the launching intent. Null or empty extras are skipped.
 * The list adapter and the destinations array are filled in the same compacted order, so a tapped
 * position indexes both.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;

import java.util.ArrayList;

public class DestinosActivity extends Activity implements AdapterView.OnItemClickListener {

    private static String TAG = "DestinosActivity";
    private ArrayAdapter<String> adapter = null;
    protected ListView listView;
    private ArrayList<String> destinations = null;

    /**
     * The layout is set first. A pending count of 0 or 1 keeps the screen on, 2 clears the flag,
     * and any other count leaves the window flags unchanged.
     */
    void setLayoutKeepScreenOn(int resID) {
        setContentView(resID);

        if (TDActivity.getPendingCount() == 0 || TDActivity.getPendingCount() == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (TDActivity.getPendingCount() == 2) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayoutKeepScreenOn(R.layout.destinos);

        destinations = new ArrayList<>();
        adapter = new ArrayAdapter<>(this.getBaseContext(), android.R.layout.simple_list_item_1);

        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle. Each value is added to both the array and the adapter in the same order, to keep
        // their indices aligned.
        String destino_recogida = this.getIntent().getExtras().getString("RECOGIDA");

        if (destino_recogida != null && destino_recogida.length() > 0) {
            destinations.add(destino_recogida);
            adapter.add(destino_recogida);
        }

        String destino_final1 = this.getIntent().getExtras().getString("DESTINO1");

        if (destino_final1 != null && destino_final1.length() > 0) {
            destinations.add(destino_final1);
            adapter.add(destino_final1);
        }

        String destino_final2 = this.getIntent().getExtras().getString("DESTINO2");

        if (destino_final2 != null && destino_final2.length() > 0) {
            destinations.add(destino_final2);
            adapter.add(destino_final2);
        }

        String destino_final3 = this.getIntent().getExtras().getString("DESTINO3");

        if (destino_final3 != null && destino_final3.length() > 0) {
            destinations.add(destino_final3);
            adapter.add(destino_final3);
        }

        String destino_final4 = this.getIntent().getExtras().getString("DESTINO4");

        if (destino_final4 != null && destino_final4.length() > 0) {
            destinations.add(destino_final4);
            adapter.add(destino_final4);
        }

        String destino_final5 = this.getIntent().getExtras().getString("DESTINO5");

        if (destino_final5 != null && destino_final5.length() > 0) {
            destinations.add(destino_final5);
            adapter.add(destino_final5);
        }

        String destino_final6 = this.getIntent().getExtras().getString("DESTINO6");

        if (destino_final6 != null && destino_final6.length() > 0) {
            destinations.add(destino_final6);
            adapter.add(destino_final6);
        }

        listView = (ListView) findViewById(R.id.listViewDestinos);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        ConversionUtils.applyScreenOrientation(this);
    }

    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy()");
        super.onDestroy();
        finish();
    }

    public void onStop() {
        DebugLog.debug(TAG, "onStop()");
        super.onStop();
        // Finishing on stop closes the list whenever it leaves the screen; this path sets no
        // result.
        finish();
    }

    /**
     * POSITION is the index in the compacted list, not the original slot. With RECOGIDA empty and
     * DESTINO1 set, tapping the first row returns DESTINO1 with POSITION 0.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentBack = this.getIntent();
        intentBack.putExtra("DESTINO", destinations.get(position));
        intentBack.putExtra("POSITION", position);
        setResult(RESULT_OK, intentBack);
        finish();
    }

}
