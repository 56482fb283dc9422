/*
 * Holds the values a chart is drawn from: row and column counts, a label array, five float series,
 * integer bounds and a selected index, all set and read through plain accessors that do no checks.
 * Two derived getters scan the second and third series for their largest value and round it up to
 * a whole number.
 */
package ifac.td.taxi.view.statistic.chart2;

public class ChartData {
    private int rowCount;
    private int columnCount;
    private String[] labels;
    private float[] firstSeries;
    private float[]secondSeries;
    private float[] thirdSeries;
    private float[] fourthSeries;
    private float[] fifthSeries;

    private int minValue;
    private int maxValue;

    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setFifthSeries(float[] fifthSeries) {
        this.fifthSeries = fifthSeries;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Like the other series and label setters, this keeps the caller's array reference as given,
     * so later writes to that array show up through the getters.
     */
    public void setFirstSeries(float[] firstSeries) {
        this.firstSeries = firstSeries;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setSecondSeries(float[] secondSeries) {
        this.secondSeries = secondSeries;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setThirdSeries(float[] thirdSeries) {
        this.thirdSeries = thirdSeries;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setFourthSeries(float[] fourthSeries) {
        this.fourthSeries = fourthSeries;
    }

    public float[] getFifthSeries() {
        return fifthSeries;
    }

    public String[] getLabels() {
        return labels;
    }

    public float[] getFirstSeries() {
        return firstSeries;
    }

    public float[] getSecondSeries() {
        return secondSeries;
    }

    public float[] getThirdSeries() {
        return thirdSeries;
    }

    public float[] getFourthSeries() {
        return fourthSeries;
    }

    /**
     * Returns the peak of the second series, rounded up; that series must be set first, since
     * iterating a null array throws NullPointerException.
     */
    public int getMaxDriven() {
        return maxOf(secondSeries);
    }

    public int getMaxFree() {
        return maxOf(thirdSeries);
    }

    /**
     * The running maximum starts at 0, so an empty or all-negative array yields 0. Otherwise the
     * peak is rounded up, e.g. {1.2, 3.4} peaks at 3.4, ceil gives 4.0, returned as 4.
     */
    private static int maxOf(float[] series) {
        float max = 0;
        for (float value : series) {
            max = Math.max(max, value);
        }
        return (int) Math.ceil(max);
    }
}
