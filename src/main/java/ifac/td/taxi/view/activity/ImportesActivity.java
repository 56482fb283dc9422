/*
 * onCreate fills the four amount fields from the extras, hangs a watcher on each so the total line
 * follows every edit, and shows or hides the rows and buttons from their flags. A tap on a visible
 * button goes through settle, which checks the limits and either stays with a toast or returns the
 * amounts and finishes. A preference listener, registered only between onResume and onPause, keeps
 * the courtesy icon's color in step with LIGHT_ON. When blind locution is asked for, the
 * voice-data check comes back through onActivityResult, which speaks the total or offers the voice
 * install.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.td.taxi.DebugLog;
import com.td.taxi.IfacTTS;

import ifac.td.taxi.R;
import ifac.td.taxi.prefs.PrefsHelper;
import ifac.td.taxi.statistic.codes.Codes;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Amounts screen at the end of a trip (request 8 of TDActivity). Shows the fare, supplements, "varios"
 * (tips) and tolls in cents, lets the driver edit them where the extras allow it, and returns the
 * choice: cash or card with RESULT_OK (TARJETA_SELECTED 0 or 1), subscriber with RESULT_CANCELED, or
 * RETORNO 1 to go back to dispatched. Back returns no data, so TDActivity opens the screen again.
 */
public class ImportesActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ImportesActivity";
    /**
     * onActivityResult ignores every other request code.
     */
    private static final int REQUEST_TTS_CHECK = 1;

    /** True while the screen is in the foreground; BravoService may speak then. */
    public static boolean activityVisible = false;

    /** How often the voice data install was offered since the trip started; it is offered once. */
    private static int ttsOffers = 0;

    /**
     * Kept in a field, so the same object is registered in onResume and unregistered in onPause,
     * and it stays referenced while SharedPreferences holds it only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = ImportesPreferenceListener.create(this);

    private EditText carreraEdit;
    private EditText extrasEdit;
    private EditText variosEdit;
    private EditText peajesEdit;
    private TextView totalText;
    private ImageView courtesyIcon;
    /**
     * The fare as received, in cents, kept to tell whether the driver changed it.
     */
    private int fare;
    /**
     * Limits in cents for fare, tips and tolls; 0 disables each.
     */
    private int maxTrip;
    private int maxTips;
    private int maxTolls;

    /** TDActivity calls this when a new trip starts. */
    public static void resetCounters() {
        ttsOffers = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importes);
        Intent in = getIntent();
        fare = in.getIntExtra("CARRERA", 0);
        maxTrip = in.getIntExtra("MAX_TRIP", 0);
        maxTips = in.getIntExtra("MAX_PROPINAS", 0);
        maxTolls = in.getIntExtra("MAX_PEAJES", 0);

        carreraEdit = amountField(R.id.importes_carrera, fare);
        extrasEdit = amountField(R.id.importes_extras, in.getIntExtra("EXTRAS", 0));
        variosEdit = amountField(R.id.importes_varios, in.getIntExtra("VARIOS", 0));
        peajesEdit = amountField(R.id.importes_peajes, in.getIntExtra("PEAJES", 0));
        // Only fare and extras follow MODIFICAR; tips and tolls stay editable whenever their rows
        // are shown.
        boolean modify = in.getIntExtra("MODIFICAR", 0) > 0;
        carreraEdit.setEnabled(modify);
        extrasEdit.setEnabled(modify);
        totalText = findViewById(R.id.importes_total);
        courtesyIcon = findViewById(R.id.importes_cortesia);

        show(R.id.importes_varios_row, in.getBooleanExtra("PERMITE_PROPINAS", false));
        show(R.id.importes_peajes_row, in.getBooleanExtra("PERMITE_PEAJES", false));
        show(R.id.importes_contado, in.getIntExtra("CONTADO", 0) > 0);
        show(R.id.importes_tarjeta, in.getIntExtra("PERMITE_TARJETA", 0) > 0);
        show(R.id.importes_abonado, in.getIntExtra("ABONADO", 0) > 0);
        show(R.id.importes_retorno, in.getIntExtra("RETORNO_DESPACHADO", 0) == 1);
        show(R.id.importes_skyglass_row, in.getBooleanExtra("ENTERED_FROM_SKYGLASS", false));

        courtesyIcon.setOnClickListener(ImportesPrimaryClickListener.create(this));
        findViewById(R.id.importes_ultravioleta).setOnClickListener(ImportesActionClickListener.create(this));
        // The starting color comes from the stored flag; later changes arrive through the
        // preference listener.
        updateCourtesyColor(PrefsHelper.readBooleanOrDefault(getApplicationContext(), "LIGHT_ON", false));
        // Needed once here, since the fields were filled before their watchers could react.
        showTotal();

        if (in.getIntExtra("BLIND_LOCUTION", 0) == 1) {
            try {
                // The result comes back to onActivityResult; with no app to handle the check, it
                // is only logged and nothing is spoken.
                startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), REQUEST_TTS_CHECK);
            } catch (ActivityNotFoundException e) {
                DebugLog.error(TAG, "sin motor de voz: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        PrefsHelper.registerListener(getApplicationContext(), preferenceListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        PrefsHelper.unregisterListener(getApplicationContext(), preferenceListener);
    }

    private EditText amountField(int id, int cents) {
        EditText field = findViewById(id);
        // Set before the watcher is added, so only later edits refresh the total.
        field.setText(String.format(Locale.US, "%d.%02d", cents / 100, cents % 100));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTotal();
            }
        });
        return field;
    }

    /** Hidden views are GONE; buttons also get this activity as click listener. */
    private void show(int id, boolean visible) {
        View view = findViewById(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (view instanceof TextView) {
            view.setOnClickListener(this);
        }
    }

    /** "12,50" or "12.50" gives 1250; empty or unreadable text gives 0. */
    private static int readCents(EditText field) {
        try {
            // Rounding rather than truncating keeps "12.29" at 1229, where 12.29 * 100 in double
            // would otherwise truncate to 1228.
            return (int) Math.round(Double.parseDouble(field.getText().toString().replace(',', '.')) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int total() {
        // Hidden rows still count with the amounts they were filled with.
        return readCents(carreraEdit) + readCents(extrasEdit) + readCents(variosEdit) + readCents(peajesEdit);
    }

    private String totalEuros() {
        int total = total();
        // Comma form for display and speech: 1250 gives "12,50".
        return String.format(Locale.US, "%d,%02d", total / 100, total % 100);
    }

    private void showTotal() {
        totalText.setText(getString(R.string.total) + ": " + totalEuros() + " €");
    }

    @Override
    public void onClick(View v) {
        // Cash, card and return all give RESULT_OK and differ only in the card and return flags;
        // any other view is ignored.
        int id = v.getId();
        if (id == R.id.importes_contado) {
            settle(RESULT_OK, 0, 0);
        } else if (id == R.id.importes_tarjeta) {
            settle(RESULT_OK, 1, 0);
        } else if (id == R.id.importes_abonado) {
            settle(RESULT_CANCELED, 0, 0);
        } else if (id == R.id.importes_retorno) {
            settle(RESULT_OK, 0, 1);
        }
    }

    /** A limit of 0 means no limit. */
    private static boolean over(int cents, int max) {
        return max > 0 && cents > max;
    }

    /**
     * Returns the amounts as TDActivity.onImportesResult2 reads them. The fare limit applies only to a
     * fare the driver changed.
     */
    private void settle(int resultCode, int card, int retorno) {
        int carrera = readCents(carreraEdit);
        int varios = readCents(variosEdit);
        int peajes = readCents(peajesEdit);
        // With fare 1500 and MAX_TRIP 2000, a typed 25.00 gives 2500, changed and over, so the
        // toast shows and the screen stays; an unchanged fare over its limit passes, and extras
        // have no limit.
        if ((carrera != fare && over(carrera, maxTrip)) || over(varios, maxTips) || over(peajes, maxTolls)) {
            Toast.makeText(this, R.string.importes_maximo, Toast.LENGTH_LONG).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("RETORNO", retorno);
        data.putExtra("CARRERA", carrera);
        data.putExtra("EXTRAS", readCents(extrasEdit));
        data.putExtra("VARIOS", varios);
        data.putExtra("PEAJES", peajes);
        // Recomputed from the fields at this moment, so it includes extras.
        data.putExtra("TOTAL", total());
        data.putExtra("TARJETA_SELECTED", card);
        setResult(resultCode, data);
        finish();
    }

    /** Blind locution: the total is spoken when the voice data is there, else its install is offered. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TTS_CHECK) {
            return;
        }
        // The spoken text is built from the total as currently typed.
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            startService(new Intent(this, IfacTTS.class)
                    .putExtra("TTS", getString(R.string.importes_locucion_total, totalEuros()))
                    .putExtra("STOP", "0")
                    .putExtra("CHECK", "0"));
        } else if (ttsOffers++ == 0) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.importes_instalar_voz)
                    .setPositiveButton(R.string.strAceptar, ImportesDialogClickListener.create(this))
                    .setNegativeButton(R.string.strCancelar, ImportesDialogForwarder.getInstance())
                    .show();
        }
    }

    void openTtsInstall(DialogInterface dialog, int which) {
        try {
            // Starts the system's voice-data installer; if none exists, this is only logged.
            startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        } catch (ActivityNotFoundException e) {
            DebugLog.error(TAG, "sin instalador de voz: " + e.getMessage());
        }
    }

    static void onDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** The roof light's courtesy light. */
    void onLightTapped(View v) {
        // Only posts the code; the icon's color changes only when the LIGHT_ON preference does.
        EventBus.getDefault().post(new Codes(Codes.CODE_D));
    }

    /** The roof light's ultraviolet light. */
    void onSkyglassTapped(View v) {
        EventBus.getDefault().post(new Codes(Codes.CODE_C));
    }

    void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored, and a missing value counts as off.
        if ("LIGHT_ON".equals(key)) {
            updateCourtesyColor(sharedPreferences.getBoolean(key, false));
        }
    }

    private void updateCourtesyColor(boolean lightOn) {
        // One fixed color for on and another for off, applied as a filter over the icon.
        courtesyIcon.setColorFilter(Color.parseColor(lightOn ? "#FFEB3B" : "#9E9E9E"));
    }
}
