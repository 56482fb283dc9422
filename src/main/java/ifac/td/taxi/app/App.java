package ifac.td.taxi.app;

import com.raizlabs.android.dbflow.config.FlowManager;

import ifac.td.taxi.data.TotalizersUpdater;

/**
 * The application. It extends the pinpad library's application, so the one instance the manifest
 * names is also the one the pinpad code reads: super.onCreate sets that instance and its
 * preferences.
 */
public class App extends es.ralbevio.pagomovil.App {
    private static App instance;

    /**
     * Null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Trips and shifts are stored in the app's database.
        FlowManager.init(this);
        // The updater registers on the EventBus when it is created, so the meter's totalizers
        // reach the current shift from the start.
        TotalizersUpdater.getInstance();
    }
}
