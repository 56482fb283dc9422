package ifac.td.taxi.notification;

import java.util.List;

import ifac.td.taxi.trip.entity.Ride;

/**
 * Keeps the ride list by reference, so later changes to the caller's list show through.
 */
public class ItemListHolder {
    List<Ride> items;

    public ItemListHolder(List<Ride> items) {
        this.items = items;
    }

    public List<Ride> getItems() {
        return items;
    }

    public void setItems(List<Ride> items) {
        this.items = items;
    }
}
