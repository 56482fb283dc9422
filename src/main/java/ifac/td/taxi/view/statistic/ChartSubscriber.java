/*
 * Requests statistics for a chart kind on a background executor and delivers matching results to a
 * listener on the main thread. setChartKind records the kind before submitting the loader.
 * onGetChardData passes an entry's statistic to showChart and showSummary only when the entry's
 * value equals the latest kind.
 */
package ifac.td.taxi.view.statistic;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.statistics.StatisticsLoader;
import ifac.td.taxi.statistic.entry.StatisticEntry;
import ifac.td.taxi.view.EventBusRegistrar;

public class ChartSubscriber extends EventBusRegistrar {
    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;
    public static final int KIND_THIRD = 3;
    public static final int KIND_FOURTH = 4;

    private final StatisticListener listener;
    private int selectedKind;

    public ChartSubscriber(StatisticListener listener) {
        this.listener = listener;
    }

    public void setChartKind(final int kind) {
        selectedKind = kind;

        StatisticsLoader task = new StatisticsLoader(kind);
        AppExecutors.getInstance().submitTask(task);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChardData(StatisticEntry entry) {
        // Drops entries for any kind other than the last one requested, such as late results from
        // an earlier selection.
        if (entry.getValue() == selectedKind) {
            listener.showChart(entry.getStatistic());
            listener.showSummary(entry.getStatistic());
        }
    }
}
