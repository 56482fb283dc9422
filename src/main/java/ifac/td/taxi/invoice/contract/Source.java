/*
 * Supplies one Trip; Injector returns a new SessionProvider for this.
 */
package ifac.td.taxi.invoice.contract;

import ifac.td.taxi.billing.model.trip.Trip;

public interface Source {
    Trip provideFirst();
}
