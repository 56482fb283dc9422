/*
 * Loads a settings form from the launching intent's extras and hands the edited values back as the
 * activity result. Parallel static arrays pair each extra key with its widget id, so onCreate and
 * save walk the same index in both directions. The two tone choices live in instance fields that
 * are set from the extras, changed by picker results and read by save, and showToneTitles shows
 * them on the buttons. The EZ credentials skip the intent entirely: they are read from PrefsHelper
 * and written back to it by save.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.raizlabs.android.dbflow.config.FlowManager;

import ifac.td.taxi.R;
import ifac.td.taxi.prefs.PrefsHelper;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.shifts_password.router.ShiftsPasswordRouter;
import ifac.td.taxi.view.shifts_password.validate_password.view.ValidateShiftsPasswordFactory;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * User settings (request 18 of TDActivity). Shows the settings TDActivity.showUserConfig passes and, on
 * OK, returns them under the same keys for onUserConfigResult; the extras it does not edit go back
 * unchanged. The delete-date picker and the shifts password act at once.
 */
public class UserConfigActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to tell which picker answered, so the two must
     * differ.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;

    /** The 0/1 settings, one check box each. */
    private static final String[] CHECK_KEYS = {"TTS", "TTS_MSG", "TTS_DISPATCH", "BLIND_LOCUTION", "BEEP_NO_BT",
            "VIBRATE_NO_BT", "VOLVER", "IMPRESORA_INGENICO", "EFLEET", "LIGHT_OFF", "STATE_LIGHT", "SHUTTLE_MODE"};
    /**
     * Index i here must match CHECK_KEYS[i]. A new setting goes into both arrays at the same
     * position, or onCreate and save pair the wrong key with a box or run past the shorter array.
     */
    private static final int[] CHECK_IDS = {R.id.usercfg_tts, R.id.usercfg_tts_msg, R.id.usercfg_tts_dispatch,
            R.id.usercfg_blind, R.id.usercfg_beep, R.id.usercfg_vibrate, R.id.usercfg_volver, R.id.usercfg_ingenico,
            R.id.usercfg_efleet, R.id.usercfg_light_off, R.id.usercfg_state_light, R.id.usercfg_shuttle};
    /**
     * Integer settings edited as text; NUMBER_IDS lines up with these keys by index.
     */
    private static final String[] NUMBER_KEYS = {"ENTORNO", "PHONE_CALL_TIMER", "MINUTES_BEFORE_WARNING"};
    private static final int[] NUMBER_IDS = {R.id.usercfg_entorno, R.id.usercfg_phone_timer, R.id.usercfg_warning};
    /** Settings whose value is the position in a list. */
    private static final String[] CHOICE_KEYS = {"PINPAD_TYPE", "NAVIGATOR_TYPE", "TURN_OFF_SCREEN"};
    /**
     * CHOICE_IDS, CHOICE_ARRAYS and CHOICE_KEYS are read together by index: spinner i lists the
     * entries of array resource i and stores its position under key i.
     */
    private static final int[] CHOICE_IDS = {R.id.usercfg_pinpad, R.id.usercfg_navigator, R.id.usercfg_screen};
    private static final int[] CHOICE_ARRAYS = {R.array.usercfg_pinpad_types, R.array.usercfg_navigators,
            R.array.usercfg_screen_modes};
    /** The EZ payment provider's login, password, client id and secret, kept by PrefsHelper under UN, UP, CI, CS. */
    private static final PrefsHelper.Credential[] CREDENTIALS = {PrefsHelper.Credential.UN, PrefsHelper.Credential.UP,
            PrefsHelper.Credential.CI, PrefsHelper.Credential.CS};
    /**
     * Parallel to CREDENTIALS; each constant's name() is the preference key.
     */
    private static final int[] CREDENTIAL_IDS = {R.id.usercfg_ez_login, R.id.usercfg_ez_password,
            R.id.usercfg_ez_client_id, R.id.usercfg_ez_client_secret};
    /** Options shown only when their extra is 1. */
    private static final String[] SHOW_KEYS = {"INGENICO_PRESENT", "SHOW_NAVIGATOR", "SHOW_EFLEET", "SHOW_LIGHT_OFF",
            "SHOW_STATE_LIGHT", "SHOW_SHUTTLE"};
    /**
     * Parallel to SHOW_KEYS. Several ids are also check boxes in CHECK_IDS, so a hidden option
     * still saves its checked state.
     */
    private static final int[] SHOW_IDS = {R.id.usercfg_ingenico, R.id.usercfg_navigator_row, R.id.usercfg_efleet,
            R.id.usercfg_light_off, R.id.usercfg_state_light, R.id.usercfg_shuttle};

    /**
     * A null URI means no tone; these change only through onActivityResult after onCreate.
     */
    private Uri ringtoneUri;
    private String ringtoneTitle;
    private Uri notificationUri;
    private String notificationTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercfg);
        Intent in = getIntent();
        // A missing extra reads as 0 and leaves the box unchecked; any non-zero value checks it.
        for (int i = 0; i < CHECK_IDS.length; i++) {
            ((CheckBox) findViewById(CHECK_IDS[i])).setChecked(in.getIntExtra(CHECK_KEYS[i], 0) != 0);
        }
        // A missing extra shows as "0".
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            ((EditText) findViewById(NUMBER_IDS[i])).setText(String.valueOf(in.getIntExtra(NUMBER_KEYS[i], 0)));
        }
        for (int i = 0; i < CHOICE_IDS.length; i++) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, CHOICE_ARRAYS[i], R.layout.usercfg_spinner_item);
            adapter.setDropDownViewResource(R.layout.usercfg_spinner_dropdown_item);
            Spinner spinner = findViewById(CHOICE_IDS[i]);
            spinner.setAdapter(adapter);
            int value = in.getIntExtra(CHOICE_KEYS[i], 0);
            // An out-of-range stored position is ignored and the spinner keeps its first entry.
            // For example, value 5 with three entries leaves position 0 selected, and save then
            // returns 0.
            if (value >= 0 && value < adapter.getCount()) {
                spinner.setSelection(value);
            }
        }
        // Credentials come from preferences, not from the intent.
        for (int i = 0; i < CREDENTIAL_IDS.length; i++) {
            ((EditText) findViewById(CREDENTIAL_IDS[i])).setText(PrefsHelper.readStringSafe(this, CREDENTIALS[i].name()));
        }
        for (int i = 0; i < SHOW_IDS.length; i++) {
            // Only exactly 1 shows the view; 0, 2 or a missing extra give GONE, which also removes
            // its layout space.
            findViewById(SHOW_IDS[i]).setVisibility(in.getIntExtra(SHOW_KEYS[i], 0) == 1 ? View.VISIBLE : View.GONE);
        }
        ((EditText) findViewById(R.id.usercfg_serial)).setText(in.getStringExtra("SERIAL_NUMBER"));
        ((EditText) findViewById(R.id.usercfg_phone)).setText(in.getStringExtra("PHONE_CALL"));
        // Absent extras give null, which the rest of the class treats as no tone.
        ringtoneUri = in.getParcelableExtra("RINGTONE_URI");
        ringtoneTitle = in.getStringExtra("RINGTONE_TITLE");
        notificationUri = in.getParcelableExtra("NOTIFICATION_URI");
        notificationTitle = in.getStringExtra("NOTIFICATION_TITLE");
        // Must run after the four tone fields are set, since it reads them.
        showToneTitles();

        // The current URI is passed so the picker opens with it already selected.
        findViewById(R.id.usercfg_ringtone).setOnClickListener(v -> pickTone(RingtoneManager.TYPE_RINGTONE, ringtoneUri, REQUEST_RINGTONE));
        findViewById(R.id.usercfg_notification).setOnClickListener(v -> pickTone(RingtoneManager.TYPE_NOTIFICATION, notificationUri, REQUEST_NOTIFICATION));
        findViewById(R.id.usercfg_delete_date).setOnClickListener(UserConfigFirstClickListener.create(this));
        findViewById(R.id.usercfg_shifts_password).setOnClickListener(UserConfigSecondClickListener.create(this));
        // Only OK sets a result; Cancel finishes without setResult, so the caller gets
        // RESULT_CANCELED and no credentials are written.
        findViewById(R.id.usercfg_ok).setOnClickListener(v -> save());
        findViewById(R.id.usercfg_cancel).setOnClickListener(v -> finish());
    }

    /**
     * Each button reads label, colon, title; an empty title leaves just the label and colon.
     */
    private void showToneTitles() {
        ((Button) findViewById(R.id.usercfg_ringtone)).setText(getString(R.string.usercfg_ringtone) + ": " + ringtoneTitle);
        ((Button) findViewById(R.id.usercfg_notification)).setText(getString(R.string.usercfg_notification) + ": " + notificationTitle);
    }

    private void pickTone(int type, Uri current, int requestCode) {
        // The picker's answer arrives in onActivityResult under requestCode.
        startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current), requestCode);
    }

    /** "Silencio" in the picker gives no URI and an empty title. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the picker keeps the previous tone.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // No lookup is made for a null URI, and a URI that RingtoneManager cannot resolve also
        // yields an empty title.
        Ringtone tone = uri == null ? null : RingtoneManager.getRingtone(this, uri);
        String title = tone == null ? "" : tone.getTitle(this);
        // Any other request code changes nothing, though the titles are redrawn anyway.
        if (requestCode == REQUEST_RINGTONE) {
            ringtoneUri = uri;
            ringtoneTitle = title;
        } else if (requestCode == REQUEST_NOTIFICATION) {
            notificationUri = uri;
            notificationTitle = title;
        }
        showToneTitles();
    }

    /**
     * Spaces are trimmed, so " 15 " gives 15. Blank or non-numeric text, and numbers beyond int
     * range, give 0.
     */
    private static int readInt(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void save() {
        // Extras written below replace the copied ones under the same key.
        Intent data = new Intent().putExtras(getIntent());
        for (int i = 0; i < CHECK_IDS.length; i++) {
            // Checked gives 1, unchecked 0.
            data.putExtra(CHECK_KEYS[i], ((CheckBox) findViewById(CHECK_IDS[i])).isChecked() ? 1 : 0);
        }
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            data.putExtra(NUMBER_KEYS[i], readInt(findViewById(NUMBER_IDS[i])));
        }
        for (int i = 0; i < CHOICE_IDS.length; i++) {
            // The position is zero-based, so the second entry saves 1.
            data.putExtra(CHOICE_KEYS[i], ((Spinner) findViewById(CHOICE_IDS[i])).getSelectedItemPosition());
        }
        for (int i = 0; i < CREDENTIAL_IDS.length; i++) {
            // Written to preferences at once, before setResult; an empty field stores an empty
            // string.
            PrefsHelper.saveString(this, ((EditText) findViewById(CREDENTIAL_IDS[i])).getText().toString(), CREDENTIALS[i].name());
        }
        data.putExtra("SERIAL_NUMBER", ((EditText) findViewById(R.id.usercfg_serial)).getText().toString());
        data.putExtra("PHONE_CALL", ((EditText) findViewById(R.id.usercfg_phone)).getText().toString());
        data.putExtra("RINGTONE_TITLE", ringtoneTitle);
        data.putExtra("NOTIFICATION_TITLE", notificationTitle);
        // onUserConfigResult clears a tone whose URI is missing.
        data.removeExtra("RINGTONE_URI");
        data.removeExtra("NOTIFICATION_URI");
        if (ringtoneUri != null) {
            data.putExtra("RINGTONE_URI", ringtoneUri);
        }
        if (notificationUri != null) {
            data.putExtra("NOTIFICATION_URI", notificationUri);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** The stored trips that started before the picked day are deleted. */
    void showDeleteDatePicker(View v) {
        // The dialog opens on today's date.
        Calendar today = Calendar.getInstance();
        // The picked day becomes local midnight (the month is zero-based, as in Calendar), and
        // confirming runs the delete at once on Trip rows whose startTrip is below that
        // millisecond time. For example, picking the 10th keeps trips that start on the 10th or
        // later.
        DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) ->
                FlowManager.getWritableDatabaseForTable(Trip.class).database.execSQL(
                        "DELETE FROM " + FlowManager.a(Trip.class) + " WHERE `startTrip` < ?",
                        new Object[]{new GregorianCalendar(year, month, day).getTimeInMillis()}),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.setTitle(R.string.usercfg_delete_date);
        picker.show();
    }

    /** With a shifts password set, it is asked for before the change screen opens. */
    void requestShiftsPassword(View v) {
        // The router is built for this activity and asked for the change-password route.
        ValidateShiftsPasswordFactory.createRouter(this).route(this, ShiftsPasswordRouter.ROUTE_CHANGE_PASSWORD);
    }
}
