/*
 * Reads the first stored trip from ServiceRepository and converts it into the billing Trip through
 * SessionMapper.
 */
package ifac.td.taxi.data.session;

import ifac.td.taxi.invoice.contract.Source;
import ifac.td.taxi.billing.model.trip.Trip;
import ifac.td.taxi.data.session.mapping.SessionMapper;
import ifac.td.taxi.database.repository.ServiceRepository;

/**
 * Provides the stored trip record mapped to a Trip.
 */
public class SessionProvider implements Source {

    @Override
    public Trip provideFirst() {
        ifac.td.taxi.trip.Trip session = ServiceRepository.findFirst();

        // No stored trip yields null rather than an empty Trip.
        if (session != null)
            return SessionMapper.toSession(session);
        else
            return null;
    }

}
