/*
 * Pairs a ChartData with an int value; the constructor sets both, and the class offers getters but
 * no setters.
 */
package ifac.td.taxi.statistic.entry;

import ifac.td.taxi.view.statistic.chart2.ChartData;

public class StatisticEntry {
    private ChartData statistic;
    private int value;

    public StatisticEntry(ChartData chart, int value) {
        this.statistic = chart;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public ChartData getStatistic() {
        return statistic;
    }


}
