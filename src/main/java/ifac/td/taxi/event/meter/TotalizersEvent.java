package ifac.td.taxi.event.meter;

/**
 * The taximeter's totalizers: hired distance, free distance (sent as totalDistance) and the two
 * counters that follow them in the meter's frame.
 */
public class TotalizersEvent {
    private final int hiredDistance;
    private final int totalDistance;
    private final int trips;
    private final int amount;

    public TotalizersEvent(int hiredDistance, int totalDistance, int trips, int amount) {
        this.hiredDistance = hiredDistance;
        this.totalDistance = totalDistance;
        this.trips = trips;
        this.amount = amount;
    }

    public int getHiredDistance() {
        return hiredDistance;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTrips() {
        return trips;
    }

    public int getAmount() {
        return amount;
    }
}
