/*
 * Receives one EnvironmentScopedName; Injector supplies a DataSourceImpl as this type.
 */
package ifac.td.taxi.invoice.contract;

import ifac.td.taxi.billing.model.environment.EnvironmentScopedName;

public interface DataCallback {
    void onData(EnvironmentScopedName data);
}
