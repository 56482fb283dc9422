/*
 * Shows a payment screen: up to four attribute pickers whose selections are written straight into
 * BravoService.currentDispatch, plus one accept button that hands parameters to the running
 * BravoService and closes the screen. onCreate binds the views, builds the pickers and button,
 * styles the status bar, then reads the amount passed in as "TOTAL". A Handler started in onCreate
 * refreshes the status bar every second from static state in TDActivity, LocationTracker and
 * BluetoothLink, and onDestroy stops it. The amount sits in a static field, so the latest screen
 * to open sets the value every instance displays.
 */
package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.td.taxi.AttributeConfig;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

public class TCCActivity extends Activity implements View.OnClickListener
{
    private final static String TAG = TCCActivity.class.getSimpleName();
    /**
     * Amount taken from the launching intent's "TOTAL" extra. Since it is static, a new screen
     * overwrites it for all instances, and updateStatusIcons shows it only while it is above zero.
     */
    private static int total = 0;

    /**
     * Handler created on the UI thread in onCreate; it carries the repeating status refresh until
     * onDestroy clears it.
     */
    private Handler timer;

    @BindView(R.id.att1Spinner) Spinner att1Spinner;
    @BindView(R.id.att2Spinner) Spinner att2Spinner;
    @BindView(R.id.att3Spinner) Spinner att3Spinner;
    @BindView(R.id.att4Spinner) Spinner att4Spinner;
    @BindView(R.id.att1Text) TextView att1Text;
    @BindView(R.id.att2Text) TextView att2Text;
    @BindView(R.id.att3Text) TextView att3Text;
    @BindView(R.id.att4Text) TextView att4Text;
    @BindView(R.id.tcc_grid_view) GridView tccGV;

    /**
     * Builds the selection listener for one attribute slot (1 to 4); any other index leaves the
     * dispatch untouched.
     */
    private AdapterView.OnItemSelectedListener createItemSelectedListener(final int attIndex)
    {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?>arg0, View arg1, int arg2, long arg3) {
                // The stored value is the spinner position plus 1 for slots 1, 3 and 4, and the
                // raw position for slot 2. Those are the three slots that get adapterOneToNine and
                // the one that gets adapterZeroToNine. For example, picking the first row stores 1
                // for slot 1 but 0 for slot 2. Android also calls onItemSelected for a spinner's
                // initial selection, so opening the screen writes position 0's value for each
                // shown slot.
                switch(attIndex) {
                    case 1:
                        BravoService.currentDispatch.setAtt1Value(arg2 + 1);
                        break;
                    case 2:
                        BravoService.currentDispatch.setAtt2Value(arg2);
                        break;
                    case 3:
                        BravoService.currentDispatch.setAtt3Value(arg2 + 1);
                        break;
                    case 4:
                        BravoService.currentDispatch.setAtt4Value(arg2 + 1);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?>arg0)
            {
                // Only logs; the value already stored in the dispatch stays as it was.
                DebugLog.debug(TAG, "onNothingSelected " + attIndex);
            }
        };
    }

    private StateListDrawable createButtonDrawable(int roundedCorners)
    {
        return AppUtils.getButtonDrawable(roundedCorners, getApplicationContext());
    }

    /**
     * Configures the four label/spinner pairs from the labels of the current dispatch. Each label
     * must be non-null, since it is compared with equals directly.
     */
    private void setupAttributeSpinners()
    {
        AttributeConfig attributeConfig = BravoService.currentDispatch;

        // Adapters are built once and shared: slots 1, 3 and 4 use the same one-to-nine adapter,
        // and slot 2 uses the zero-to-nine one.
        ArrayAdapter<CharSequence> adapterOneToNine = ArrayAdapter.createFromResource(this, R.array.one_to_nine, R.layout.usercfg_spinner_item);
        adapterOneToNine.setDropDownViewResource(R.layout.usercfg_spinner_dropdown_item);
        ArrayAdapter<CharSequence> adapterZeroToNine = ArrayAdapter.createFromResource(this, R.array.zero_to_nine, R.layout.usercfg_spinner_item);
        adapterZeroToNine.setDropDownViewResource(R.layout.usercfg_spinner_dropdown_item);

        // An attribute without a label is hidden
        if( attributeConfig.getAtt1Label().equals("") )
        {
            // INVISIBLE still reserves the row's space in the layout. No adapter or listener is
            // attached, so this slot's dispatch value is never changed from this screen.
            att1Spinner.setVisibility(View.INVISIBLE);
            att1Text.setVisibility(View.INVISIBLE);
        }
        else
        {
            att1Text.setText( attributeConfig.getAtt1Label() );
            att1Spinner.setAdapter(adapterOneToNine);
            att1Spinner.setOnItemSelectedListener(createItemSelectedListener(1));
        }

        if( attributeConfig.getAtt2Label().equals("") )
        {
            att2Spinner.setVisibility(View.INVISIBLE);
            att2Text.setVisibility(View.INVISIBLE);
        }
        else
        {
            att2Text.setText( attributeConfig.getAtt2Label() );
            // This is the only slot on the zero-based adapter, which is why its listener stores
            // the position without adding 1.
            att2Spinner.setAdapter(adapterZeroToNine);
            att2Spinner.setOnItemSelectedListener(createItemSelectedListener(2));
        }

        if( attributeConfig.getAtt3Label().equals("") )
        {
            att3Spinner.setVisibility(View.INVISIBLE);
            att3Text.setVisibility(View.INVISIBLE);
        }
        else
        {
            att3Text.setText( attributeConfig.getAtt3Label() );
            att3Spinner.setAdapter(adapterOneToNine);
            att3Spinner.setOnItemSelectedListener(createItemSelectedListener(3));
        }

        if( attributeConfig.getAtt4Label().equals("") )
        {
            att4Spinner.setVisibility(View.INVISIBLE);
            att4Text.setVisibility(View.INVISIBLE);
        }
        else
        {
            att4Text.setText( attributeConfig.getAtt4Label() );
            att4Spinner.setAdapter(adapterOneToNine);
            att4Spinner.setOnItemSelectedListener(createItemSelectedListener(4));
        }
    }

    /**
     * One-column grid holding a single accept button. onClick handles only id 0, the same number
     * as this item's position.
     */
    private void setupGrid()
    {
        SwitchableButtonAdapter bga = new SwitchableButtonAdapter(this.getApplicationContext(), this);
        bga.useButtons = true;
        tccGV.setNumColumns(1);
        bga.setItemCount(1);
        bga.setItem(0, createButtonDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
        tccGV.setAdapter(bga);
    }

    /**
     * Hands the fixed parameters to the service when one is running. Without a service nothing is
     * sent, but the screen still closes.
     */
    private void submitAbonado()
    {
        BravoService ts = TDActivity.getService();
        if( ts != null )
            ts.setParameters2(1, 2, "ABONADO", 0);
        finish();
    }

    /**
     * Applies the bundled asset font to the status bar texts that exist in the layout; a missing
     * view is skipped.
     */
    private void applyTypefaces()
    {
        Typeface led = Typeface.createFromAsset(this.getAssets(), "smarttdfont.otf");

        TextView tv_l = (TextView) findViewById(R.id.left_text);
        if( tv_l != null )
            tv_l.setTypeface(led);

        View v = (TextView) findViewById(R.id.estadoVehiculo);
        if( v != null )
            ((TextView)v).setTypeface(led);

        v = (TextView) findViewById(R.id.right_text);
        if( v != null )
        {
            // The right text starts hidden here. The first status refresh shows it again when
            // total is above zero.
            v.setVisibility(View.GONE);
            ((TextView)v).setTypeface(led);
        }
    }

    /**
     * The alarm indicator has three states, checked in order: occupied state first, then the
     * always-on alarm flag, otherwise hidden.
     */
    private void updateAlarmIcon() 
    {
        TextView v = (TextView) findViewById(R.id.estadoAlarm);
        if( v != null )
        {
            if( LocationTracker.isOccupiedState() )
            {
                Typeface fa = Typeface.createFromAsset(this.getAssets(), "FontAwesome.otf");
                // Green when the driver id is "0", otherwise the fixed ARGB color given here. The
                // icon font is reloaded from assets on every refresh.
                int color = LocationTracker.getDriverId().equals("0") ? Color.GREEN : 0xFFFF9900;
                v.setTypeface(fa);
                v.setTextColor(color);
                v.setVisibility(View.VISIBLE);
            }
            else if( BluetoothLink.isAlarmAlwaysOn())
            {
                Typeface fa = Typeface.createFromAsset(this.getAssets(), "FontAwesome.otf");
                int color = Color.RED;
                v.setTypeface(fa);
                v.setTextColor(color);
                v.setVisibility(View.VISIBLE);
            }
            else
            {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once a second from the timer. It redraws the alarm icon, picks the GPS, taximeter and
     * server icons from TDActivity's static codes, and writes the state and amount texts.
     */
    private void updateStatusIcons()
    {
        updateAlarmIcon();

        ImageView iv;
        iv = (ImageView) findViewById(R.id.radar_icon_gps);
        if( iv != null )
        {
            int resIcon = R.drawable.icn_satelite_verde;
            // Code 1 selects red and 4 selects grey; any other value, including 0, selects green.
            switch( TDActivity.getStatusCode() ) {
            case 1:
                resIcon = R.drawable.icn_satelite_rojo;
                break;
            case 4:
                resIcon = R.drawable.icn_satelite_gris;
                break;
            default:
                resIcon = R.drawable.icn_satelite_verde;
                break;
            }
            iv.setImageResource( resIcon );
        }

        iv = (ImageView) findViewById(R.id.radar_icon_taximetro);
        if( iv != null )
        {
            int resIcon = R.drawable.icn_taximetro_verde;
            switch( TDActivity.countA )
            {
                case 1:
                    resIcon = R.drawable.icn_taximetro_rojo;
                    break;
                case 4:
                    resIcon = R.drawable.icn_taximetro_gris;
                    break;
                default:
                    resIcon = R.drawable.icn_taximetro_verde;
                    break;
            }
            iv.setImageResource( resIcon );
        }

        iv = (ImageView) findViewById(R.id.radar_icon_server);
        if( iv != null )
        {
            int resIcon;
            // The server icon adds a fourth case: 6 selects yellow. The default is green, as for
            // the other icons.
            switch( TDActivity.buttonCount )
            {
                case 1:
                    resIcon = R.drawable.icn_server_rojo;
                    break;
                case 4:
                    resIcon = R.drawable.icn_server_gris;
                    break;
                case 6:
                    resIcon = R.drawable.icn_server_amarillo;
                    break;
                default:
                    resIcon = R.drawable.icn_server_verde;
                    break;
            }
            iv.setImageResource( resIcon );
        }

        TextView tv_r = (TextView) findViewById(R.id.right_text);
        TextView tv_l = (TextView) findViewById(R.id.left_text);
        TextView tv_state = (TextView) findViewById(R.id.estadoVehiculo);
        // All three texts must exist; if any is missing, the whole text block is skipped.
        if( tv_state != null && tv_l != null && tv_r != null )
        {
            // The left text is cleared and hidden on every tick, so anything written to it
            // elsewhere disappears within a second.
            tv_l.setText("");
            tv_l.setTextColor(Color.WHITE);
            tv_l.setVisibility(View.GONE);

            tv_state.setText( getString(R.string.strPago) );
            tv_state.setTextColor( Color.YELLOW );

            if( total > 0 )
            {
                // For total = 1250, "%d" gives "1250"; that string passes through
                // TicketManager.formatField with arguments 1 and 14, and the padding is trimmed
                // before display.
                tv_r.setText(TicketManager.formatField(1, 14, String.format("%d", total)).trim());
                tv_r.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_r.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only id 0 is handled, the single accept button from setupGrid; other ids do nothing.
        switch (v.getId()) {
            case 0:
                submitAbonado();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tcc);
        // Binding must happen before the setup calls, because they use the annotated spinner, text
        // and grid fields.
        ButterKnife.bind(this);

        setupAttributeSpinners();
        setupGrid();
        applyTypefaces();

        Bundle params = getIntent().getExtras();
        // Requires the launching intent to carry extras, since params is used without a null
        // check. A missing "TOTAL" key gives 0, which keeps the amount hidden.
        total = params.getInt("TOTAL");

        // Refresh the status icons every second
        timer = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                updateStatusIcons();
                // Reposts itself, so once started the refresh keeps running every second until onDestroy.
                timer.postDelayed(this, 1000);
            }};

        // Zero delay runs the first refresh as soon as the UI thread is free after onCreate, so
        // the status bar is filled before the first one-second wait.
        timer.postDelayed(r, 0);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending post on this Handler, which stops the self-reposting refresh from
        // touching the destroyed activity.
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
