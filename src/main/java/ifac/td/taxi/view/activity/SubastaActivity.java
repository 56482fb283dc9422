/*
 * Shows a list parsed from the SUBASTA extra and returns the chosen entry's code and text to the
 * caller. onCreate splits the extra on '#' with HashSplitter, takes the first IDSIZE characters of
 * each part as the code and the rest as the list text, and keeps codes, texts and the adapter in
 * the same order so that a clicked position indexes all three. A click returns DESPACHO and TEXTO
 * in the launching intent, and stopping the screen finishes it.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.service.BravoService;

import java.util.ArrayList;

public class SubastaActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String SEPARATOR = "#";
    private static String TAG = "SubastaActivity";
    protected ListView listView;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> codes;
    private ArrayList<String> texts;

    /**
     * Keeps the screen on when TDActivity reports 0 or 1 pending, clears the flag at 2 and leaves
     * it unchanged for any other count.
     */
    void applyLayout(int layout) {
        setContentView(layout);
        if (TDActivity.getPendingCount() == 0 || TDActivity.getPendingCount() == 1)
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        else if (TDActivity.getPendingCount() == 2) {
            getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        applyLayout(R.layout.subasta);

        // The extras bundle must be present and hold SUBASTA; the code length falls back to 6
        // characters when IDSIZE is missing.
        String subasta = getIntent().getExtras().getString("SUBASTA");
        int idSize = getIntent().getExtras().getInt("IDSIZE", 6);

        listView = (ListView) findViewById(R.id.listViewSubasta);
        listView.setOnItemClickListener(this);

        adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1);

        codes = new ArrayList<>();
        texts = new ArrayList<>();
        HashSplitter hashSplitter = new HashSplitter();
        hashSplitter.setSource(subasta);
        int i = 0;
        String aux;
        boolean out = false;
        // Cada parte: codigo de despacho (idSize caracteres) seguido del texto
        while (!out) {
            // Example with idSize 6: "000123Calle A#000456Calle B" adds codes 000123 and 000456
            // with texts "Calle A" and "Calle B", and the third call returns "" and ends the loop.
            aux = hashSplitter.getPart(i++);
            if (aux.length() > idSize) {
                codes.add(aux.substring(0, idSize));
                texts.add(aux.substring(idSize));
                adapter.add(aux.substring(idSize));
            }
            // A part of idSize characters or fewer ends parsing even when more parts follow; past
            // the last part getPart returns "", which always ends the loop.
            if (aux.length() <= idSize) {
                out = true;
            }
        }

        listView.setAdapter(adapter);
        ConversionUtils.applyScreenOrientation(this);
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy()");
        super.onDestroy();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent returnIntent = getIntent();
        returnIntent.putExtra("DESPACHO", codes.get(position));
        returnIntent.putExtra("TEXTO", texts.get(position));
        DebugLog.debug(TAG, "onItemClick position=" + position + " DESPACHO=" + codes.get(position));
        // -1 is RESULT_OK, so the caller reads DESPACHO and TEXTO only on this path.
        setResult(-1, returnIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is consumed when BravoService.setBackPressed() returns true; otherwise the
        // default handling runs.
        return keyCode == KeyEvent.KEYCODE_BACK && BravoService.setBackPressed()
                ? true : super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onPause() {
        DebugLog.debug(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        DebugLog.debug(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        DebugLog.debug(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        DebugLog.debug(TAG, "onStop()");
        super.onStop();
        // Finishing on stop closes the list whenever it is hidden, so the caller gets
        // RESULT_CANCELED unless an item was already chosen.
        finish();
    }

    /**
     * setSource must run before getPart, since parts stays null until then.
     */
    class HashSplitter {
        String[] parts;

        public String getPart(int posicion) {
            // Returns "" past the end, which the loop in onCreate treats as its stop signal.
            return posicion < parts.length ? parts[posicion] : "";
        }

        public void setSource(String fields) {
            // Splits on the same character as SEPARATOR; String.split drops trailing empty parts,
            // so "a#b##" yields two parts.
            String[] parts = fields.split("#");
            this.parts = parts;
        }
    }
}
