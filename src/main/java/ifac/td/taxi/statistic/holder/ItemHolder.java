/*
 * Wraps a list of Shift objects, storing the reference passed to the constructor or setter without
 * copying it.
 */
package ifac.td.taxi.statistic.holder;

import java.util.List;

import ifac.td.taxi.trip.Shift;

public class ItemHolder {
    List<Shift> items;

    public ItemHolder(List<Shift> items) {
        this.items = items;
    }

    public List<Shift> getItems() {
        return items;
    }

    public void setItems(List<Shift> items) {
        this.items = items;
    }
}
