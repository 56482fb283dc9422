/*
 * Gathers the header, counters and trip list of one shift and builds a Shift from them. Setters
 * chain by returning the builder, and build() passes the values to the Shift constructor in a
 * fixed order, with the trip list last. The eight counter fields start at -1 and dayOffset at 0,
 * so any counter never set reaches Shift as -1. summaryId stays 0 and title, subtitle and lines
 * stay null until they are set.
 */
package ifac.td.taxi.model.trip.builder;

import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;

import java.util.List;

/**
 * Builder for {@link Shift} instances.
 */

public class SummaryBuilder {

    private int summaryId;
    private String title;
    private int dayOffset = 0;
    private String subtitle;
    /**
     * Start counters, each paired with an End field below. build() passes both groups in the same
     * order: hired distance, free distance, hired time, time on.
     */
    private int distanceHired = -1;
    private int distanceFree = -1;
    private int timeHired = -1;
    private int timeOn = -1;

    private int distanceHiredEnd = -1;
    private int distanceFreeEnd = -1;
    private int timeHiredEnd = -1;
    private int timeOnEnd = -1;

    /**
     * Stored as given and passed to Shift on build; build() does not check it for null.
     */
    private List<Trip> lines;

    public SummaryBuilder setSummaryId(int summaryId) {
        this.summaryId = summaryId;
        return this;
    }

    public SummaryBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SummaryBuilder setLines(List<Trip> lines) {
        this.lines = lines;
        return this;
    }

    /**
     * The argument order must match the Shift constructor, and subtitle goes before dayOffset
     * here. All counters are ints, so a misordered pair would still compile and the values would
     * end up in the wrong Shift fields.
     */
    public Shift build() {
        return new Shift(
                summaryId, title, subtitle, dayOffset,
                distanceHired, distanceFree,
                timeHired, timeOn,
                distanceHiredEnd, distanceFreeEnd,
                timeHiredEnd, timeOnEnd,
                lines
        );
    }

    public SummaryBuilder setDayOffset(int dayOffset) {
        this.dayOffset = dayOffset;
        return this;
    }

    public SummaryBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SummaryBuilder setDistanceHired(int distanceHired) {
        this.distanceHired = distanceHired;
        return this;
    }

    public SummaryBuilder setDistanceFree(int distanceFree) {
        this.distanceFree = distanceFree;
        return this;
    }

    public SummaryBuilder setTimeHired(int timeHired) {
        this.timeHired = timeHired;
        return this;
    }

    public SummaryBuilder setTimeOn(int timeOn) {
        this.timeOn = timeOn;
        return this;
    }

    public SummaryBuilder setDistanceHiredEnd(int distanceHiredEnd) {
        this.distanceHiredEnd = distanceHiredEnd;
        return this;
    }

    public SummaryBuilder setDistanceFreeEnd(int distanceFreeEnd) {
        this.distanceFreeEnd = distanceFreeEnd;
        return this;
    }

    public SummaryBuilder setTimeHiredEnd(int timeHiredEnd) {
        this.timeHiredEnd = timeHiredEnd;
        return this;
    }

    public SummaryBuilder setTimeOnEnd(int timeOnEnd) {
        this.timeOnEnd = timeOnEnd;
        return this;
    }
}
