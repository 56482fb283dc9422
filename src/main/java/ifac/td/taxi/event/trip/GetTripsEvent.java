package ifac.td.taxi.event.trip;

import ifac.td.taxi.trip.Trip;

import java.util.List;

/**
 * The trips of a shift, as TripLoader loaded them.
 */
public class GetTripsEvent {
    private final List<Trip> trips;

    public GetTripsEvent(List<Trip> trips) {
        this.trips = trips;
    }

    public List<Trip> getTrips() {
        return trips;
    }
}
