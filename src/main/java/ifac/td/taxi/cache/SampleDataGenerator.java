package ifac.td.taxi.cache;

import com.raizlabs.android.dbflow.e.b.v;

import ifac.td.taxi.statistic.holder.ItemHolder;
import ifac.td.taxi.trip.Shift;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads every stored shift and posts them in an ItemHolder.
 */
public class SampleDataGenerator implements Runnable {
    @Override
    public void run() {
        EventBus.getDefault().post(new ItemHolder(v.a().a(Shift.class).c()));
    }
}
