/*
 * Wraps a list of Trip objects; the constructor and setter store the given list reference without
 * copying it.
 */
package ifac.td.taxi.notification;

import java.util.List;

import ifac.td.taxi.trip.Trip;

public class ItemListHolder {
    List<Trip> items;

    public ItemListHolder(List<Trip> items) {
        this.items = items;
    }

    public List<Trip> getItems() {
        return items;
    }

    public void setItems(List<Trip> items) {
        this.items = items;
    }
}
