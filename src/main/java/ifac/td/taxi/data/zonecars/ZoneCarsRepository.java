/*
 * Implements Gateway by sending zone car queries asynchronously with HTTP Basic authentication.
 * Each method builds the header from the user and password, enqueues the API call, and lets
 * ResponseCallback report the outcome to the given callback.
 */
package ifac.td.taxi.data.zonecars;

import android.util.Base64;

import ifac.td.taxi.data.apirest.service.ZoneCarsApi;
import ifac.td.taxi.invoice.contract.Gateway;
import ifac.td.taxi.usecase.callback.DispatchCallback;
import ifac.td.taxi.usecase.callback.InvoiceCallback;

// ============================================================================================
//      DATA REPOSITORY FOR ZONE CARS
//      Provides an interface and call to the actual network
//      access to provide data to the application
// ============================================================================================
public class ZoneCarsRepository implements Gateway {

    private final ZoneCarsApi api;

    public ZoneCarsRepository(ZoneCarsApi api) {
        this.api = api;
    }

    /**
     * Uses only the part of user before the first '@', or the whole name if there is none, so user
     * driver@site with password pw encodes driver:pw. NO_WRAP keeps the Base64 output on one line,
     * as a header value needs.
     */
    private String buildBasicAuth(String user, String passwd) {
        byte[] value = (user.split("@")[0] + ":" + passwd).getBytes();
        String encoded = Base64.encodeToString(value, Base64.NO_WRAP);
        return "Basic " + encoded;
    }

    @Override
    public void send(String user, String passwd, int macrozoneId, int zoneId, DispatchCallback DispatchCallback) {
        String pass = buildBasicAuth(user, passwd);
        // enqueue returns at once, and the callback runs later when the response or the failure
        // arrives.
        api.getZoneCars(macrozoneId, zoneId, pass).enqueue(new ResponseCallback(DispatchCallback));
    }

    @Override
    public void request(String user, String passwd, int mzId, InvoiceCallback allZoneCarsCallback) {
        String pass = buildBasicAuth(user, passwd);
        api.getCarsAndServices(mzId, pass).enqueue(new ResponseCallback(allZoneCarsCallback));
    }
}
