/*
 * On each login callback, converts the login to its API account through ApiSource and saves it in
 * DataStore, replacing any account stored before.
 */
package ifac.td.taxi.data.source;

import ifac.td.taxi.billing.model.environment.EnvironmentScopedName;
import ifac.td.taxi.data.apirest.source.ApiSource;
import ifac.td.taxi.invoice.contract.DataCallback;

/**
 * Stores the API account of a driver who logged in.
 */
public class DataSourceImpl implements DataCallback {

    private final ApiSource source;
    private final DataStore dataStore;

    public DataSourceImpl(ApiSource source, DataStore dataStore) {
        this.source = source;
        this.dataStore = dataStore;
    }

    @Override
    public void onData(EnvironmentScopedName login) {
        // Runs on the calling thread; DataStore's apply finishes the disk write in the background.
        dataStore.save(source.toAccount(login));
    }
}
