/*
 * Receives loaded chart data to be shown both as a chart and as a summary.
 */
package ifac.td.taxi.view.statistic;

import ifac.td.taxi.view.statistic.chart2.ChartData;

public interface StatisticListener {
    void showChart(ChartData data);
    void showSummary(ChartData data);
}
