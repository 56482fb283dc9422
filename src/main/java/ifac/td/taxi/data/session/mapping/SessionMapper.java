package ifac.td.taxi.data.session.mapping;

import ifac.td.taxi.billing.model.trip.Trip;
import ifac.td.taxi.data.util.DateUtils2;
import ifac.td.taxi.persistence.entity.TripRecord;

import java.util.Date;

public final class SessionMapper {

    private SessionMapper() {}

    /**
     * A null record gives null. Stored dates are in the packed ten-character form. An empty or
     * unparsable date becomes a null Date.
     */
    public static Trip toSession(TripRecord t) {
        Trip session = null;

        if (t != null) {
            session = new Trip();
            session.setTripNumber(t.getId());
            session.setStartDate(parseDate(t.getInitDate()));
            session.setEndDate(parseDate(t.getEndDate()));
            session.setTaximeterAmount(t.getVat());
            session.setDispatchNumber(t.getPaymentMethod());
            session.setTolls(t.getDispatchNumber());
            session.setTips(t.getStartCoordinates());
            session.setTotalAmount(t.getTariff());
            session.setStartAddress(t.getStartAddress2());
            session.setEndAddress(t.getEndAddress2());
            session.setExtras(t.getDispatchNumber2());
        }

        return session;
    }

    private static Date parseDate(String text) {
        return DateUtils2.parseCompact(text);
    }

}
