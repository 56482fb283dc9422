package ifac.td.taxi.model.stats;

/**
 * One month of the statistics query, filled by {@link MonthSummaryAdapter}: the amount earned, how
 * many months back the month is, its number, and the distances and times.
 */
public class MonthlyStats {
    public float total;
    public int monthDifference;
    public int month;
    public int distanceHired;
    public int distanceFree;
    public int timeHired;
    public int timeOn;
}
