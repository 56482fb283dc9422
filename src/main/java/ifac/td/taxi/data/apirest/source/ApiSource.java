package ifac.td.taxi.data.apirest.source;

import ifac.td.taxi.billing.model.environment.EnvironmentScopedName;

/**
 * The account the REST APIs know a driver by: the login without its environment suffix ("@dev",
 * "@tst" or "@vrf"), with the same password.
 */
public class ApiSource {

    public EnvironmentScopedName toAccount(EnvironmentScopedName login) {
        return login.stripEnvironmentSuffix();
    }
}
