/*
 * Lets the user pick a Bluetooth device and an external-GPS option, then returns them as "BTMAC",
 * "BTNAME" and "GPS_EXTERNO" extras on the launching intent. onCreate reads the current values
 * from the intent, turns the radio on if needed, and builds a device list and a three-button grid
 * (accept, search, cancel). Search registers two broadcast receivers and starts discovery; found
 * devices of known types fill two parallel lists, and tapping one selects it. Accept may first ask
 * for unpair confirmation or for a serial number and PIN. Cancel, back and leaving the screen stop
 * discovery, unregister the receivers and turn off the radio only if this screen turned it on.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

import java.util.ArrayList;

public class TaximeterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static String TAG = "TaximeterActivity";

    private GridView btGridView = null;
    private SwitchableButtonAdapter buttonGridAdapter = null;
    /**
     * Null when the device has no Bluetooth; every use except onItemClick checks for that.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    private BroadcastReceiver discoveryReceiver = null;
    private BroadcastReceiver discoveryFinishedReceiver = null;
    // Member fields
    private ListView deviceList;
    private ArrayAdapter<CharSequence> deviceAdapter;
    private ArrayList<String> deviceAddresses;
    /**
     * Values received on launch. cancelAndFinish returns them unchanged with RESULT_CANCELED.
     */
    private String initialMac, initialName, initialGpsExterno;
    /**
     * Current selection. It starts as the initial values, and onItemClick or the PIN dialog
     * replace it.
     */
    private String btMac, btName;
    private ProgressBar btProgressBar = null;

    /**
     * Set only by enableBluetooth, so disableBluetoothIfEnabledByApp never turns off a radio that
     * was already on when the screen opened.
     */
    private boolean bluetoothEnabledByApp=false;

    private StateListDrawable createButtonDrawable(int roundedCorners)
    {
        return AppUtils.getButtonDrawable(roundedCorners, getAppContext());
    }

    /**
     * Ignores null or empty text. Otherwise it posts the text to messageHandler under "MSG_ID"
     * with value 2, which handleMessage shows as a long toast.
     */
    private void showToast5(String txt)
    {
        if( txt != null && txt.length()>0 )
        {
            DebugLog.debug(TAG,"showToast() "+txt);
            AppUtils.sendStringMessage(messageHandler, txt, "MSG_ID", 2);
        }
    }

    /**
     * Bound to the main looper, so toasts appear on the UI thread whichever thread posts the
     * message.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);

            switch( msg.what )
            {
            case 1:
            case 2:
                Bundle bundle = msg.getData();
                if( bundle != null )
                {
                    String ID = bundle.getString("MSG_ID");
                    if( ID != null )
                    {
                        // A what of 2 gives a long toast and 1 a short one; other values are
                        // ignored.
                        Toast.makeText(TaximeterActivity.this, ID, msg.what==2?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

        }
    };

    /**
     * force skips the unpair confirmation. Discovery is stopped before the result is built, and the
     * radio restored before it is set. "00" with an empty name means no device. When the GPS checkbox is absent,
     * GPS_EXTERNO defaults to "1".
     */
    private void returnResult(boolean force)
    {
        // Discovery stops before anything else, so an early return to a dialog also leaves the
        // receivers unregistered.
        stopDiscovery();

        Intent intent = getIntent();
        final CheckBox cb = (CheckBox) findViewById(R.id.checkBoxBT);
        if( cb != null )
        {
            if( cb.isChecked() )
            {
                // These device names need a serial number and PIN first
                if (btName.contains("WT") || btName.contains("TL70--")) {
                    showPinDialog("Serial Number?", getString(R.string.bluetooth));
                    return;
                }
                intent.putExtra("BTMAC", btMac);
                intent.putExtra("BTNAME", btName);
            }
            else
            {
                // Unchecking a previously paired device needs confirmation. The dialog's accept
                // button calls back with force set to true, which skips this branch.
                if( !force && initialName.length()>0 )
                {
                    showUnpairDialog(getString(R.string.desvincular), getString(R.string.bluetooth));
                    return;
                }
                intent.putExtra("BTMAC", "00");
                intent.putExtra("BTNAME", "");
            }
        }
        else
        {
            intent.putExtra("BTMAC", "00");
            intent.putExtra("BTNAME", "");
        }

        CheckBox gb = (CheckBox) findViewById(R.id.checkBoxGPSexterno);
        if( gb != null )
        {
            // The GPS choice is returned as the strings "1" or "0", the same format onCreate
            // reads.
            intent.putExtra("GPS_EXTERNO", gb.isChecked() ? "1" : "0");
        }
        else
        {
            intent.putExtra("GPS_EXTERNO", "1");
        }
        // The radio is turned off before the result is set. If this screen did not enable it, the
        // call leaves it as it was.
        disableBluetoothIfEnabledByApp();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The arguments are swapped on purpose: msg becomes the dialog title and title becomes the
     * body. Cancel only closes the dialog.
     */
    private void showUnpairDialog(String title, String msg)
    {
        AlertDialog.Builder al = new AlertDialog.Builder(this);
        al.setTitle(msg);
        al.setMessage(title);
        al.setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                returnResult(true);
            }});
        al.setNegativeButton(getString(R.string.strCancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }});
        al.show();
    }

    // The PIN is the CRC-16 of the serial number's four low bytes
    private boolean checkPin(String serial, String pin) {
        // Returns false when either text is not a valid long, including an empty PIN. Only bits 0
        // to 31 of the serial reach the CRC, low byte first.
        boolean result;

        long sn, pin2, crc4;
        try {
            sn = Long.valueOf(serial);
            {
                byte ar[] = new byte[4];
                // Little-endian split: serial 258 (0x102) gives bytes 0x02, 0x01, 0x00, 0x00.
                ar[0] = (byte)((sn) & 0xFF);
                ar[1] = (byte)((sn >> 8) & 0xFF);
                ar[2] = (byte)((sn >> 16) & 0xFF);
                ar[3] = (byte)((sn >> 24) & 0xFF);

                crc4 = crc16(ar, 4);
            }

            pin2 = Long.valueOf(pin);
        } catch (NumberFormatException nfe) {
            return false;
        }
        result = (crc4 == pin2);
        return result;
    }

    private Context getAppContext()
    {
        return this.getApplicationContext();
    }

    /**
     * Turns the radio on only when it is off, and records that this screen did so.
     */
    private void enableBluetooth()
    {
        if( bluetoothAdapter != null )
        {
            if( !bluetoothAdapter.isEnabled())
            {
                bluetoothAdapter.enable();
                bluetoothEnabledByApp = true;
            }
        }
    }

    /**
     * Clears the flag even if the adapter is missing or already off, so later calls do nothing.
     */
    private void disableBluetoothIfEnabledByApp()
    {
        if( bluetoothEnabledByApp )
        {
            if (bluetoothAdapter != null)
            {
                if (bluetoothAdapter.isEnabled())
                    bluetoothAdapter.disable();
            }
            bluetoothEnabledByApp = false;
        }
    }

    /**
     * A missing adapter shows a toast. A radio that is off only logs and returns, so the search
     * button appears to do nothing until the radio is on.
     */
    private void startScan()
    {
        if( bluetoothAdapter == null )
        {
            DebugLog.debug(TAG,getString(R.string.bt_not_available));
            showToast5(getString(R.string.bt_not_available));
            return;
        }

        if( !bluetoothAdapter.isEnabled() )
        {
            DebugLog.debug(TAG,getString(R.string.bt_disabled));
            return;
        }

        // Unregisters the receivers from an earlier search before new ones are created, so
        // pressing search twice never leaves two registered pairs.
        stopDiscovery();

        discoveryReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if( BluetoothDevice.ACTION_FOUND.equals(action) )
                {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceAddress = device.getAddress();
                    // Devices with no address or with a name shorter than two characters are
                    // dropped, as are names that BluetoothLink.isKnownTx rejects.
                    if(deviceAddress == null || deviceAddress.length() < 1 )
                        return;

                    String deviceName = device.getName();

                    if( deviceName == null || deviceName.length() < 2 || !BluetoothLink.isKnownTx(deviceName))
                        return;

                    boolean add = true;

                    // Search in already added names
                    for( int i = 0; i < deviceAdapter.getCount(); i++ )
                    {
                        if( deviceAdapter.getItem(i).equals(deviceName) )
                        {
                            add = false;
                            break;
                        }
                    }

                    if( add )
                    {
                        // The name and address are added at the same index. onItemClick relies on
                        // this to map a list position to an address. Neither list is cleared
                        // between searches.
                        deviceAdapter.add(deviceName);
                        deviceAddresses.add(deviceAddress);
                    }
                }
            }
        };

        discoveryFinishedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                if( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) )
                {
                    DebugLog.debug(TAG, "ACTION_DISCOVERY_FINISHED");
                    if( btProgressBar != null )  btProgressBar.setVisibility(View.GONE);
                }
            }
        };

        // Both receivers are registered on this activity, which is why stopDiscovery must
        // unregister them before the screen goes away.
        IntentFilter mIntentFilter3 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(discoveryReceiver, mIntentFilter3);

        IntentFilter mIntentFilter4 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryFinishedReceiver, mIntentFilter4);

        startDiscovery();
    }

    // CRC-16 with polynomial 0x1021 and initial value 0
    long crc16(byte[] buffer, int len) {
        long crc=0;
        int i;

        // Each byte is XORed into bits 8 to 15, then shifted out one bit at a time. For the single
        // byte 1: crc becomes 0x0100, shifts reach 0x8000 after seven steps, and the eighth gives
        // 0x10000 ^ 0x1021 masked to 0x1021.
        for (int q=0;q<len;q++) {
            // Bytes are signed, so values 0x80 and up give a negative bt. The sign bits this sets
            // above bit 15 are removed by the mask after the first shift.
            int bt = buffer[q]*256;
            crc = (crc ^ bt);
            for (i = 0; i < 8; i++) {
                if ( (crc & 0x8000) > 0 )crc = ((crc * 2) ^ 0x1021);
                else                     crc = (crc * 2);
                // Keeps crc within 0 to 65535 after every shift.
                crc&=0xFFFF;
            }
        }
        return crc;
    }

    /**
     * Restores the launch values and reports RESULT_CANCELED, after stopping discovery and
     * restoring the radio.
     */
    private void cancelAndFinish()
    {
        stopDiscovery();

        disableBluetoothIfEnabledByApp();

        Intent intent = getIntent();
        intent.putExtra("BTMAC", initialMac);
        intent.putExtra("BTNAME", initialName);
        intent.putExtra("GPS_EXTERNO", initialGpsExterno);
        setResult(RESULT_CANCELED, intent);

        finish();
    }

    /**
     * Restarts any discovery already in progress. The progress bar shown here is hidden by the
     * finished receiver or by stopDiscovery.
     */
    public void startDiscovery()
    {
        DebugLog.debug(TAG,"startDiscovery()");
        if (bluetoothAdapter != null )
        {
            if( bluetoothAdapter.isDiscovering() )
                bluetoothAdapter.cancelDiscovery();

            showToast5(getString(R.string.searchingDevices));
            if( btProgressBar != null )  btProgressBar.setVisibility(View.VISIBLE);

            bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Asks for a serial number (hint given by title) and a PIN. Only a matching pair changes the
     * selection. An empty serial or a wrong PIN just closes the dialog, leaving the selection and
     * result unchanged.
     */
    public void showPinDialog(String title, String msg)
    {
        AlertDialog.Builder al = new AlertDialog.Builder(this);
        al.setTitle(msg);

        LinearLayout layout = new LinearLayout(this);
        {
            // An orientation of 1 is LinearLayout.VERTICAL, which stacks the two fields.
            layout.setOrientation(1);
        }

        final EditText ed1 = new EditText(this);
        ed1.setHint(title);
        layout.addView(ed1);

        final EditText ed2 = new EditText(this);
        ed2.setHint("PIN");
        layout.addView(ed2);

        al.setView(layout);

        al.setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Despite its name, pin holds the serial from the first field; pin2 holds the
                // typed PIN.
                String pin = ed1.getText().toString();
                String pin2 = ed2.getText().toString();

                if( pin.length() > 0 )
                {
                    if( checkPin( pin, pin2 ) )
                    {
                        // Device name is "TL70-" followed by the serial padded to 8 digits
                        btName = "TL70-";
                        // Example: serial "1234" gives "TL70-00001234". A serial of eight or more
                        // digits gets no padding.
                        for (int i = pin.length(); i < 8; i++)
                            btName += "0";

                        btName+=pin;
                        DebugLog.debug(TAG, "WT12=" + btName);
                        // The rebuilt name contains neither "WT" nor "TL70--", so returnResult
                        // passes the check that opened this dialog and returns the result.
                        returnResult(true);
                    }
                }
            }});
        al.setNegativeButton(getString(R.string.strCancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }});
        al.show();
    }

    /**
     * Can be called repeatedly: each receiver is unregistered once and then nulled, and the
     * progress bar is hidden even if no discovery was running.
     */
    public void stopDiscovery()
    {
        DebugLog.debug(TAG,"cancelDiscovery()");

        if( bluetoothAdapter != null )
        {
            if( bluetoothAdapter.isDiscovering() )
                bluetoothAdapter.cancelDiscovery();

            if( btProgressBar != null )  btProgressBar.setVisibility(View.GONE);
        }

        if( discoveryReceiver != null )
        {
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }

        if( discoveryFinishedReceiver != null )
        {
            unregisterReceiver(discoveryFinishedReceiver);
            discoveryFinishedReceiver = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        DebugLog.debug(TAG, "onBackPressed()");
        cancelAndFinish();
    }

    @Override
    public void onClick(View v)
    {
        // The ids 0 to 2 are the same numbers as the accept, search and cancel positions set in
        // onCreate.
        DebugLog.debug(TAG, "onClick()"+v.getId());
        switch( v.getId() )
        {
        case 0:
            returnResult(false);
            break;
        case 1:
            startScan();
            break;
        case 2:
            cancelAndFinish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.bluedevices);

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.enableBluetooth();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry "BTNAME" and "GPS_EXTERNO", since both are used later
        // without null checks.
        btMac = initialMac = extras.getString("BTMAC");
        btName = initialName = extras.getString("BTNAME");

        CheckBox cb = (CheckBox) findViewById(R.id.checkBoxBT);
        if( cb != null )
        {
            // A name of two or more characters counts as an existing pairing. The box is then
            // checked and labelled with the name; otherwise it stays disabled until a device is
            // picked.
            cb.setChecked(initialName.length()>1);
            String cbText = getString(R.string.bluetooth);
            if( initialName.length()>1 )
            {
                cbText += " [";
                cbText += initialName;
                cbText += "]";
                cb.setEnabled(true);
            }
            else
            {
                cb.setEnabled(false);
            }
            cb.setText(cbText);
        }
        btProgressBar = (ProgressBar)findViewById(R.id.progressBarBT);
        if( btProgressBar != null )  btProgressBar.setVisibility(View.GONE);

        initialGpsExterno = getIntent().getExtras().getString("GPS_EXTERNO");
        CheckBox gb = (CheckBox) findViewById(R.id.checkBoxGPSexterno);
        if( gb!=null )
        {
            gb.setChecked(  initialGpsExterno.equals("1") );
            // The GPS option is shown only when TDActivity.flagP2 is set. Its state is returned
            // either way.
            gb.setVisibility( TDActivity.flagP2?View.VISIBLE:View.GONE);
        }

        // Names of the discovered devices and their addresses
        deviceAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1);
        deviceAddresses = new ArrayList<String>();
        deviceList = (ListView) findViewById(R.id.list);
        deviceList.setOnItemClickListener(this);
        deviceList.setAdapter(deviceAdapter);
        buttonGridAdapter = new SwitchableButtonAdapter(this.getApplicationContext(), this);
        buttonGridAdapter.useButtons = true;
        // Three buttons: accept (0), search (1) and cancel (2), each with its own rounded-corner
        // drawable.
        buttonGridAdapter.setItemCount(3);
        buttonGridAdapter.setItem(0, createButtonDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
        buttonGridAdapter.setItem(1, createButtonDrawable(2), R.drawable.detalleactivado, getString(R.string.strBtnSearch));
        buttonGridAdapter.setItem(2, createButtonDrawable(1), R.drawable.cerrar, getString(R.string.strCancelar));

        btGridView = new GridView(getApplicationContext());
        btGridView = (GridView) findViewById(R.id.gridviewBT);
        if (null!=btGridView)
            btGridView.setAdapter(buttonGridAdapter);

        ConversionUtils.applyScreenOrientation(this);
    }

    @Override
    public void onDestroy()
    {
        DebugLog.debug(TAG, "onDestroy()");
        // Cleanup repeats what onStop did. Both calls do nothing the second time.
        stopDiscovery();

        disableBluetoothIfEnabledByApp();

        if( messageHandler != null )
        {
            messageHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id)
    {
        // position indexes deviceAddresses, which was filled in step with the list adapter.
        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice( deviceAddresses.get(position) );

        stopDiscovery();

        btMac = device.getAddress();
        btName = device.getName();
        CheckBox cb = (CheckBox) findViewById(R.id.checkBoxBT);
        if( cb != null )
        {
            cb.setChecked(true);
            String cbText = getString(R.string.bluetooth);
            // A picked device always checks the box. It stays enabled only when the name has at
            // least two characters.
            if( btName.length()>1 )
            {
                cbText += " [";
                cbText += btName;
                cbText += "]";
                cb.setEnabled(true);
            }
            else
            {
                cb.setEnabled(false);
            }
            cb.setText(cbText);
        }

    }

    @Override
    public void onPause()
    {
        DebugLog.debug(TAG, "onPause()");

        // Discovery and its receivers end when the screen pauses. Returning does not restart them;
        // the user must press search again.
        this.stopDiscovery();
        super.onPause();
    }

    @Override
    public void onStop()
    {
        DebugLog.debug(TAG, "onStop()");

        this.stopDiscovery();

        disableBluetoothIfEnabledByApp();

        super.onStop();
        // The screen closes whenever it stops being visible, and the radio is restored first.
        this.finish();
    }
}
