package ifac.td.taxi.data.session;

import ifac.td.taxi.invoice.contract.Source;
import ifac.td.taxi.billing.model.trip.Trip;
import ifac.td.taxi.data.session.mapping.SessionMapper;
import ifac.td.taxi.persistence.entity.TripRecord;
import ifac.td.taxi.database.repository.ServiceRepository;

/**
 * Provides the stored trip record mapped to a Trip.
 */
public class SessionProvider implements Source {

    @Override
    public Trip provideFirst() {
        // Returns null when no record is stored.
        TripRecord session = ServiceRepository.findFirst();

        if (session != null)
            return SessionMapper.toSession(session);
        else
            return null;
    }

}
