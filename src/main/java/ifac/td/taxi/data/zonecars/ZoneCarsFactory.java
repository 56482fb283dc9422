/*
 * Builds a Gateway for a base URL by building a ZoneCars API and wrapping it in a
 * ZoneCarsRepository; each call creates a fresh API and repository.
 */
package ifac.td.taxi.data.zonecars;

import ifac.td.taxi.data.apirest.service.ZoneCarsApi;
import ifac.td.taxi.data.apirest.service.ZoneCarsApiBuilder;
import ifac.td.taxi.invoice.contract.Gateway;

// ============================================================================================
//      REPOSITORY BUILDER
//      Builds the Repository to access the remote API
// ============================================================================================
public class ZoneCarsFactory {

    public static Gateway create(String baseUrl) {

        ZoneCarsApiBuilder builder = new ZoneCarsApiBuilder(baseUrl);
        // The builder is built before its API is read.
        builder.build();

        final ZoneCarsApi esb = builder.getApi();

        return new ZoneCarsRepository(esb);
    }
}
