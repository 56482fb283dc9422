/*
 * Screen that takes a phone and password, downloads the driver's configuration on a worker thread
 * and returns the outcome to the activity that started it. Tapping Accept sets the static busy
 * flag, greys the buttons and fields through setLoading, and starts startConfigDownload. That
 * method calls the server in a fixed order: credentials, then settings, zones, files and package
 * info, each later step gated by an earlier one. showConfigResult builds a log summary, asks the
 * main-looper handler for a toast and clears busy. returnResult then writes the phone, password
 * and a "1" or "0" download flag into the intent and finishes, while Cancel finishes with
 * RESULT_CANCELED.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.config.ConfigData;
import com.cybevel.config.ConfigLoader;
import com.cybevel.config.ParameterMap;
import com.cybevel.config.ServerConfig;
import com.cybevel.config.SessionInfo;
import com.cybevel.config.StatusFlags;
import com.cybevel.config.TaxiSettings;
import com.cybevel.config.ZonesConfig;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;

import ifac.td.taxi.R;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import ifac.td.taxi.view.session.BravoSession;
import ifac.td.taxi.view.session.SessionFactory;

public class ConfigActivity extends Activity implements View.OnClickListener {

    private static String TAG = "ConfigActivity";

    /**
     * busy is static, so it outlives one instance. busy stays true across re-creation until
     * showConfigResult clears it.
     */
    private GridView gridView = null;
    private SwitchableButtonAdapter adapter = null;
    private static boolean busy = false;
    private String phone;
    private String password;
    private String message;
    private BravoSession session;

    /**
     * Runs on the main looper, so toasts requested from the download thread are shown on the UI
     * thread. Messages with what 1 or 2 show the string stored under "MSG_ID" in their data
     * bundle, 2 as a long toast and 1 as a short one. Other codes, a missing bundle or a missing
     * string are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                case 2:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String messageId = data.getString("MSG_ID");
                        if (messageId != null) {
                            Toast.makeText(ConfigActivity.this, messageId, msg.what == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Delegates to AppUtils with the application context; setLoading passes 0 or 4 for the accept
     * item and 1 for the cancel item.
     */
    private StateListDrawable createBackground(int layoutPosition) {
        return AppUtils.getButtonDrawable(layoutPosition, this.getAppContext());
    }

    /**
     * Rereads both fields rather than using the stored phone and password. It puts them into the
     * launching intent under TELEFONO and PASSWORD, with ret under DESCARGA, and finishes with
     * RESULT_OK. If either EditText cannot be found, nothing is returned and the activity stays
     * open.
     */
    private void returnResult(String ret) {

        EditText et1 = (EditText) findViewById(R.id.editTextTelefono);
        EditText et2 = (EditText) findViewById(R.id.editTextPassword);

        if (et1 != null && et2 != null) {
            phone = et1.getText().toString().trim();
            password = et2.getText().toString().trim();

            Intent intentBack = this.getIntent();

            intentBack.putExtra("TELEFONO", phone);
            intentBack.putExtra("PASSWORD", password);
            intentBack.putExtra("DESCARGA", ret);

            setResult(RESULT_OK, intentBack);
            finish();
        }
    }

    /**
     * When enabled is true, the accept item gets its normal background (position 0), both fields
     * are editable and the progress bar is hidden. When false, background 4 is swapped in, both
     * fields are disabled and the bar is shown. The adapter is set on the grid again so the
     * changed items are redrawn, and the progress bar is only touched when both fields exist.
     */
    private void setLoading(boolean enabled) {

        adapter.setItem(0, createBackground(enabled ? 0 : 4),
                R.drawable.aceptar, getString(R.string.strAceptar));

        adapter.setItem(1, createBackground(1), R.drawable.cerrar, getString(R.string.strCancelar));

        gridView.setAdapter(adapter);

        EditText et1 = (EditText) findViewById(R.id.editTextTelefono);
        EditText et2 = (EditText) findViewById(R.id.editTextPassword);

        if (et1 != null && et2 != null) {
            et1.setEnabled(enabled);
            et2.setEnabled(enabled);

            ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);

            if (pb != null) {
                pb.setVisibility(!enabled ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Null or empty text is dropped. The key "MSG_ID" and code 2 passed to AppUtils match what
     * handleMessage reads for a long toast, which lets showConfigResult request toasts from the
     * download thread.
     */
    private void showToast2(String text) {
        if (text != null && text.length() > 0) {
            DebugLog.debug(TAG, "showToast() " + text);
            AppUtils.sendStringMessage(handler, text, "MSG_ID", 2);
        }
    }

    private void initSession() {
        session = SessionFactory.create(this);
    }

    private Context getAppContext() {
        return this.getApplicationContext();
    }

    /**
     * Reads the trimmed credentials on the calling thread, then does all network work on a new
     * thread. Settings need valid credentials, zones and files need saved settings (flag1), and
     * package info needs saved files (flag3). The result is "1" only when flag1, flag2 and flag3
     * are all set. For example, settings and files saved but zones missing gives "0" and skips
     * onConfigDownloaded.
     */
    public void startConfigDownload() {
        EditText et1 = (EditText) findViewById(R.id.editTextTelefono);
        EditText et2 = (EditText) findViewById(R.id.editTextPassword);

        if (et1 != null && et2 != null) {
            phone = et1.getText().toString().trim();
            password = et2.getText().toString().trim();

            new Thread(new Runnable() {

                public void run() {

                    ConfigData acreditacio = null;
                    StatusFlags apkInfo = null;

                    boolean flag1 = false;
                    boolean flag2 = false;
                    boolean flag3 = false;

                    ServerConfig sc;

                    // This is the credentials step. A null response, or one without driver data,
                    // skips every later step, but showConfigResult and returnResult still run
                    // below.
                    sc = ConfigLoader.fetchConfigWithRi(phone, password, "auth");
                    acreditacio = sc != null ? sc.getDriver() : null;

                    if (acreditacio != null) {
                        // Credentials are persisted and stored in TDActivity before login, and
                        // MeterConfig is reset before any new settings are fetched.
                        TDActivity.saveObject(TDActivity.CREDENTIALS_FILE_NAME, acreditacio);

                        TDActivity.setPhone(phone);
                        TDActivity.setPassword(password);

                        session.login(phone, password);

                        MeterConfig.reset();

                        String val = acreditacio.getSeventh();

                        // The Bluetooth lookup runs only when the seventh value is non-empty, is
                        // not the literal "null" and differs from the stored btName, so an
                        // unchanged name sends no request. The stored PIN, MAC and name are
                        // replaced only if the reply's second value is non-empty and not "null".
                        if (val != null && val.length() > 0 && !val.equals("null") && !val.equals(TDActivity.btName)) {

                            SessionInfo journal = ConfigLoader.fetchBluetoothConfig(val, null, "query");

                            if (journal != null) {

                                String str = journal.getSecond();

                                if (str != null && str.length() > 0 && !str.equals("null")) {
                                    TDActivity.pinBt = str;
                                    TDActivity.btMac = journal.getThird();
                                    TDActivity.btName = journal.getFirst();
                                }
                            }
                        }

                        // Saved settings (flag1) allow both the zones and files steps. Both depend
                        // only on flag1, so a zone failure does not stop the files download.
                        sc = ConfigLoader.fetchConfigWithRi(phone, password, "config");

                        TaxiSettings parametres = sc != null ? sc.getSettings() : null;

                        if (parametres != null) {
                            TDActivity.saveObject(TDActivity.PARAMETERS_FILE_NAME, parametres);
                            flag1 = true;
                        }

                        if (flag1) {

                            sc = ConfigLoader.fetchConfigWithRi(phone, password, "zones");

                            if (sc != null) {
                                // setZoneTable is only called on a non-null response, so after a
                                // failed request LocationTracker can still hold an earlier table,
                                // which showConfigResult then reports.
                                LocationTracker.setZoneTable(sc.getTariff());

                                if (LocationTracker.getZoneTable() != null) {
                                    TDActivity.saveObject(TDActivity.ZONES_FILE_NAME, LocationTracker.getZoneTable());
                                    TDActivity.zonesUpdated = true;
                                    flag2 = true;
                                }
                            }
                        }

                        if (flag1) {

                            // The old file configuration is cleared in memory and on disk before
                            // the request, so a failed request leaves no file configuration rather
                            // than the previous one.
                            TicketManager.config = null;

                            TDActivity.deleteLocalFile(TDActivity.FITXERS_FILE_NAME);

                            DebugLog.debug(TAG, "Removing files");

                            sc = ConfigLoader.fetchConfigWithRi(phone, password, "files");

                            TicketManager.config = sc != null ? sc.getVehicle() : null;

                            if (TicketManager.config != null) {
                                DebugLog.debug(TAG, "Saving files");
                                TDActivity.saveObject(TDActivity.FITXERS_FILE_NAME, TicketManager.config);
                                flag3 = true;

                            } else {
                                DebugLog.debug(TAG, "ERROR files null");
                            }
                        }

                        if (flag3) {

                            // Package info uses requestConfig with its own path instead of
                            // fetchConfigWithRi. Its result is only logged by showConfigResult and
                            // does not affect ret.
                            sc = ConfigLoader.requestConfig(phone, password, "Package/PackageInfo", null);
                            apkInfo = sc != null ? sc.getStatus() : null;
                        }

                    } else {
                        DebugLog.error(TAG, "ERROR: acreditacio==NULL");
                    }


                    // showConfigResult runs on this worker thread even when credentials failed.
                    // onConfigDownloaded needs both a true result and all three flags.
                    if (showConfigResult(acreditacio, LocationTracker.getZoneTable(), TicketManager.config, apkInfo)) {
                        if (flag1 && flag2 && flag3) {
                            TDActivity.onConfigDownloaded();
                        }
                    }

                    boolean ret = flag1 && flag2 && flag3;

                    returnResult(ret ? "1" : "0");
                }
            }).start();
        }
    }

    /**
     * result depends only on the credentials: it is true when their first, second, sixth and
     * secondary values are all non-null and non-empty. Zones, files and package info are only
     * logged or appended to the summary. Example: secondary "A", sixth "12345678", zone version
     * "V" and 3 files give "\r\nA-678-V-3". busy is cleared on every path, so Accept works again
     * afterwards.
     */
    public boolean showConfigResult(ConfigData acreditacio, ZonesConfig zonificacio, ParameterMap fitxers, StatusFlags apkInfo) {

        boolean result = false;
        String str = "";
        String str1;

        if (acreditacio != null) {

            str1 = acreditacio.getSecond();
            String str2 = acreditacio.getFirst();
            String str3 = acreditacio.getSixth();
            String str4 = acreditacio.getSecondary();

            if (str1 != null && str2 != null && str3 != null && str4 != null) {

                if (str1.length() > 0 && str2.length() > 0 && str3.length() > 0 && str4.length() > 0) {

                    result = true;

                    str = str + "\r\n" + str4;

                    // substring(5) drops the first five characters; a sixth value of five
                    // characters or fewer adds nothing.
                    if (str3.length() > 5)
                        str = str + "-" + str3.substring(5);

                    if (str1 != null && str1.length() > 0 && str3 != null && str3.length() > 0)
                        DebugLog.debug(TAG, "UsuarioXMPP=" + str1 + " Destinatario=" + str3);
                }
            }

            if (!result)
                DebugLog.error(TAG, "ERROR: acreditacio");
        }


        if (zonificacio != null) {

            DebugLog.debug(TAG, "Version Zonas: " + zonificacio.getFormattedVersion());

            str = str + "-" + zonificacio.getFormattedVersion();

        } else {
            DebugLog.error(TAG, "ERROR: zonificacio==NULL");
        }

        if (fitxers != null) {

            DebugLog.debug(TAG, "Num Ficheros: " + fitxers.keys().size());

            str = str + "-" + fitxers.keys().size();

        } else {
            DebugLog.error(TAG, "ERROR: fitxers==NULL");
        }

        if (apkInfo != null) {

            boolean package_required = apkInfo.isEnabled();
            int package_days_tolerance = apkInfo.getCount();
            int package_sequence = apkInfo.getLimit();
            String package_version = apkInfo.getTitle();
            String name = apkInfo.getSubtitle();

            DebugLog.debug(TAG, "package_required=" + package_required);
            DebugLog.debug(TAG, "package_days_tolerance=" + package_days_tolerance);
            DebugLog.debug(TAG, "package_sequence=" + package_sequence);

            if (package_version != null)
                DebugLog.debug(TAG, "package_version=" + package_version);

            if (name != null)
                DebugLog.debug(TAG, "name=" + name);


        } else {
            DebugLog.error(TAG, "ERROR: apkInfo==NULL");
        }

        if (result) {

            showToast2(this.getString(R.string.strConfiguracionOK));

            DebugLog.debug(TAG, "Configuracion OK " + str);

            // A successful configuration marks tickets for reload in BravoService.
            BravoService.setTicketReloadRequired(true);


        } else {

            showToast2("ERROR");

            DebugLog.debug(TAG, "Configuracion ERROR " + str);
        }

        busy = false;

        return result;
    }

    // This is the OnClick event handler
    // from the implemented View.OnClickListener
    public void onClick(View v) {
        // The branches compare against 0 and 1, the same indices setLoading uses for the accept
        // and cancel items.
        int id = v.getId();
        DebugLog.debug(TAG, "onClick " + id);

        // Cancel
        if (id == 1) {
            setResult(RESULT_CANCELED, this.getIntent());
            finish();

            // Accept
        } else if (id == 0) {
            // busy is static, so a second tap is ignored while a download runs, and so is a tap in
            // a re-created instance. setLoading(false) greys the form before the worker starts.
            if (!busy) {
                busy = true;
                setLoading(false);
                showToast2(this.getString(R.string.strSolicitandoConfiguracion));
                startConfigDownload();
            }
        }
    }

    /**
     * The extras TELEFONO, PASSWORD and MENSAJE are all optional. A non-empty MENSAJE is shown
     * above the form. When it comes with both credentials, the fields are pre-filled and hidden
     * with INVISIBLE, so they keep their space and Accept sends the supplied values unchanged.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cfg);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            phone = bundle.getString("TELEFONO");
            password = bundle.getString("PASSWORD");
            message = bundle.getString("MENSAJE");

            TextView tv1 = (TextView) findViewById(R.id.mensaje);

            if (tv1 != null) {
                if (message != null && message.length() > 0) {
                    tv1.setText(message);
                    tv1.setVisibility(View.VISIBLE);
                } else {
                    tv1.setVisibility(View.GONE);
                }
            }

            if (phone != null && password != null) {

                TextView v1 = (TextView) findViewById(R.id.usuario);
                EditText et1 = (EditText) findViewById(R.id.editTextTelefono);
                TextView v2 = (TextView) findViewById(R.id.password);
                EditText et2 = (EditText) findViewById(R.id.editTextPassword);

                if (et2 != null && et1 != null && v2 != null && v1 != null) {

                    et1.setText(phone);
                    et2.setText(password);

                    if (message != null && message.length() > 0) {
                        et1.setVisibility(View.INVISIBLE);
                        et2.setVisibility(View.INVISIBLE);
                        v1.setVisibility(View.INVISIBLE);
                        v2.setVisibility(View.INVISIBLE);
                    } else {
                        et1.setVisibility(View.VISIBLE);
                        et2.setVisibility(View.VISIBLE);
                        v1.setVisibility(View.VISIBLE);
                        v2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The GridView created here is replaced at once by the layout's gridviewokcancel view.
        gridView = new GridView(this.getAppContext());
        gridView = (GridView) findViewById(R.id.gridviewokcancel);
        adapter = new SwitchableButtonAdapter(this.getAppContext(), this, false);
        adapter.useButtons = true;
        adapter.setItemCount(2);
        // Because busy is static, setLoading(!busy) opens the screen in the loading state if a
        // download started by an earlier instance is still running.
        setLoading(!busy);
        ConversionUtils.applyScreenOrientation(this);

        // The session is created last, but before any tap can start the thread that calls
        // session.login on it.
        initSession();
    }


    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy()");
        // Drops queued toast messages so none are shown after the activity is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        finish();
    }

    public void onPause() {
        DebugLog.debug(TAG, "onPause()");
        super.onPause();
    }

    public void onResume() {
        DebugLog.debug(TAG, "onResume()");
        super.onResume();
    }

    public void onStart() {
        DebugLog.debug(TAG, "onStart()");
        super.onStart();
    }

    public void onStop() {
        DebugLog.debug(TAG, "onStop()");
        super.onStop();
        // Finishing in onStop closes the screen whenever it leaves the foreground, instead of
        // keeping it for a later return.
        finish();
    }
}
