/*
 * Settings screen for volume, display intensity, an activation button and a courtesy light, and it
 * also serves as the controller's view. On create it hides both seek bars, posts a service event,
 * and 300 ms later loads the stored values and shows the bars. When the user moves a seek bar, the
 * value is saved to preferences and sent through the controller. The activated and lightOn flags
 * decide the icon colors. The activation click, the controller's timeout and a LIGHT_ON preference
 * change are the paths that update these flags.
 */
package ifac.td.taxi.view.skyglass.view;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import ifac.td.taxi.R;
import ifac.td.taxi.prefs.PrefsHelper;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.skyglass.control.SkyGlassController;

public class SkyGlassConfActivity extends AppCompatActivity implements SkyGlassView {
    /**
     * Used as the display seek bar maximum, which gives positions 0 to 9.
     */
    private final int displayLevelCount = 9;
    private final int maxVolume = 100;
    /**
     * Default display position; when nothing is saved, it corresponds to a stored value of 4 * 10
     * + 30 = 70.
     */
    private final int defaultDisplayLevel = 4;
    private final int defaultVolume = 50;

    //Layout items
    private ImageView ultravioletaIcon;
    private ImageView courtesyIcon;
    private SeekBar volumeSeekBar;
    private SeekBar displaySeekBar;

    private SkyGlassController skyGlassController;
    private boolean activated = false;
    private boolean lightOn = false;

    /**
     * Preference keys: the volume key holds the raw 0 to 100 progress, and the display key holds
     * the scaled intensity.
     */
    private final String volumeKey = "VOLUME_KEY";
    private final String displayKey = "DISPLAY_INTENSITY_KEY";

    private final String activeColor = "#9C27B0";
    private final String lightColor = "#FFEB3B";
    private final String inactiveColor =  "#9E9E9E";


    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = PreferenceChangeListener.create(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.skyglass_conf);

        // Must exist before setupListeners installs callbacks that call it.
        skyGlassController = new SkyGlassController(this);

        setupActionBar();
        // Views must be bound before the next two calls, which dereference the seek bars and
        // icons.
        bindViews();
        hideSeekBarsAndStopService();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsHelper.registerListener(getApplicationContext(), preferenceListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        PrefsHelper.unregisterListener(getApplicationContext(), preferenceListener);
    }

    private void hideSeekBarsAndStopService() {
        // The bars stay hidden until loadPreferences sets their stored progress, so the user does
        // not see them jump.
        volumeSeekBar.setVisibility(View.INVISIBLE);
        displaySeekBar.setVisibility(View.INVISIBLE);

        // The no-argument Handler below binds to the main looper because onCreate runs there, so
        // loadPreferences touches views on the UI thread.
        BravoService.postEvent65();
        // Show the stored values once the service had time to answer
        new Handler().postDelayed(ShowControlsTask.create(this), 300);
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar maBar = getSupportActionBar();
        maBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.backgroundbottom));
        maBar.setTitle(getString(R.string.strConfiguracion));
    }

    private void bindViews() {
        ultravioletaIcon = (ImageView) findViewById(R.id.ultravioleta);
        courtesyIcon = (ImageView) findViewById(R.id.cortesia);
        volumeSeekBar = (SeekBar) findViewById(R.id.beeper);
        displaySeekBar = (SeekBar) findViewById(R.id.display);
    }

    private void setupListeners() {

        //VOLUME
        volumeSeekBar.setMax(this.maxVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by loadPreferences, so restoring
                // values neither rewrites preferences nor sends them again.
                if (fromUser) {
                    PrefsHelper.saveInt(getApplicationContext(), progress, volumeKey);
                    skyGlassController.sendVolumeLevel(progress);
                }
            }
        });
        //DISPLAY
        displaySeekBar.setMax(displayLevelCount);
        displaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Stores the progress scaled to the range 30 to 120 (position 5 saves 80) but
                    // sends the raw 0 to 9 position to the controller.
                    PrefsHelper.saveInt(getApplicationContext(), (progress * 10) + 30, displayKey);
                    skyGlassController.sendDisplayLevel(progress);
                }
            }
        });

        ultravioletaIcon.setOnClickListener(UltravioletaClickListener.create(this));
        courtesyIcon.setOnClickListener(CourtesyClickListener.create(this));
    }

    //Show the values saved in preferences
    void loadPreferences() {
        // A missing LIGHT_ON value reads as light off.
        lightOn = PrefsHelper.readBooleanOrDefault(getApplicationContext(), "LIGHT_ON" , false);

        volumeSeekBar.setProgress(PrefsHelper.readInt(getApplicationContext(), volumeKey, defaultVolume));

        // Reverses the save scaling: a stored 80 gives (80 - 30) / 10 = 5, and with nothing stored
        // the default 70 gives position 4.
        int position = (PrefsHelper.readInt(getApplicationContext(), displayKey, (defaultDisplayLevel * 10) + 30) - 30) / 10;
        displaySeekBar.setProgress(position);

        updateCourtesyColor();

        volumeSeekBar.setVisibility(View.VISIBLE);
        displaySeekBar.setVisibility(View.VISIBLE);
    }

    void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only LIGHT_ON is handled here; changes to the volume or display keys, including ones
        // this screen saves, are ignored.
        if (key.equals("LIGHT_ON")) {
            lightOn = sharedPreferences.getBoolean(key, false);
            updateCourtesyColor();

            // A light change ends a running activation: the pending timeout is cancelled and the
            // icon returns to the inactive color.
            if (activated) {
                skyGlassController.cancelTimeout();
                activated = false;
                updateUltravioletaColor();
            }
        }
    }

    /**
     * Every click posts the stop code, whatever the light or activation state.
     */
    void onCourtesyClick(View v) {
        skyGlassController.sendStop();
    }

    void onUltravioletaClick(View v) {
        // Clicks are ignored while an activation is running, until the timeout or a light change
        // clears the flag.
        if(!activated) {
            if(lightOn) {
                // Greys the lit courtesy icon during activation; resetActivation restores its
                // light color afterwards.
                courtesyIcon.setColorFilter(Color.parseColor(inactiveColor));
            }

            // Set before startActivation, which calls back updateUltravioletaColor and needs the
            // flag true to paint the active color.
            activated = true;

            skyGlassController.startActivation();
        }
    }

    @Override
    public void updateCourtesyColor() {
        if (lightOn){
            courtesyIcon.setColorFilter(Color.parseColor(lightColor));
        } else {
            courtesyIcon.setColorFilter(Color.parseColor(inactiveColor));
        }

    }

    @Override
    public void updateUltravioletaColor() {
        if(activated){
            ultravioletaIcon.setColorFilter(Color.parseColor(activeColor));
        } else {
            ultravioletaIcon.setColorFilter(Color.parseColor(inactiveColor));
        }
    }

    @Override
    public void resetActivation() {
        this.activated = false;
        updateUltravioletaColor();
        // Only when the light is on, since only then did onUltravioletaClick grey the courtesy
        // icon.
        if (lightOn) {
            updateCourtesyColor();
        }
    }
}
