package ifac.td.taxi.model.stats;

/**
 * One day of the statistics query, filled by {@link SummaryAdapter}: the amount earned, how many
 * days back the day is, its label, and the distances and times.
 */
public class DailyStats {
    public float total;
    public int dayDifference;
    public int label;
    public int distanceHired;
    public int distanceFree;
    public int timeHired;
    public int timeOn;
}
