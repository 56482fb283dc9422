/*
 * Copies a stored trip into the billing Trip model field by field, unpacking its two dates from
 * the packed text form through DateUtils2.
 */
package ifac.td.taxi.data.session.mapping;

import ifac.td.taxi.billing.model.trip.Trip;
import ifac.td.taxi.data.util.DateUtils2;

import java.util.Date;

public final class SessionMapper {

    private SessionMapper() {}

    public static Trip toSession(ifac.td.taxi.trip.Trip t) {
        Trip session = null;

        // A null trip maps to null.
        if (t != null) {
            session = new Trip();
            session.setTripNumber(t.getId());
            session.setStartDate(parseDate(t.getInitDate()));
            session.setEndDate(parseDate(t.getEndDate()));
            session.setTaximeterAmount(t.getTaximeterAmount());
            session.setDispatchNumber(t.getDispatchNumber());
            session.setTolls(t.getTolls());
            session.setTips(t.getTips());
            session.setTotalAmount(t.getTotalAmount());
            session.setStartAddress(t.getStartAddress());
            session.setEndAddress(t.getEndAddress());
            session.setExtras(t.getExtras());
        }

        return session;
    }

    /**
     * Null, empty, short or unparseable text becomes a null Date rather than an exception.
     */
    private static Date parseDate(String text) {
        return DateUtils2.parseCompact(text);
    }

}
