/*
 * Holds the cars listed for one zone query: a location mode, macrozone and zone ids, and three car
 * lists. Getter names differ from the fields and setters, so each getter must be matched to the
 * field it returns.
 */
package ifac.td.taxi.data.zonecars.model;

import java.util.ArrayList;
import java.util.List;

// ============================================================================================
//      MODEL FOR TAXI CARS AND SERVICES AT ALL ZONES
//      Carries all data related to taxi cars and services
//      for all zones
// ============================================================================================
public class ZoneCars {

    /**
     * Boxed Integers stay null until set, so unboxing getFlags, getMacrozoneId or getZoneId into
     * an int before then throws NullPointerException.
     */
    private Integer locationMode;
    private Integer mz;
    private Integer z;
    private List<ZoneCar> pcars;
    private List<ZoneCar> zcars;
    private List<ZoneCar> ocars;

    /**
     * The three lists start empty, so their getters return an empty list rather than null until a
     * setter replaces them.
     */
    public ZoneCars() {
        pcars = new ArrayList<ZoneCar>();
        zcars = new ArrayList<ZoneCar>();
        ocars = new ArrayList<ZoneCar>();
    }

    // ----------------------------------------------------------------
    //  Getters and setters
    // ----------------------------------------------------------------

    public Integer getFlags() {
        // Returns locationMode under the name getFlags.
        return locationMode;
    }

    public void setLocationMode(Integer locationMode) {
        this.locationMode = locationMode;
    }

    public void setPcars(List<ZoneCar> pcars) {
        this.pcars = pcars;
    }

    public Integer getMacrozoneId() {
        return mz;
    }

    public void setMz(Integer mz) {
        this.mz = mz;
    }

    public void setZcars(List<ZoneCar> zcars) {
        this.zcars = zcars;
    }

    public Integer getZoneId() {
        return z;
    }

    public void setZ(Integer z) {
        this.z = z;
    }

    public void setOcars(List<ZoneCar> ocars) {
        this.ocars = ocars;
    }

    /**
     * getStopCars, getZoneCars and getOccupiedCars return pcars, zcars and ocars themselves, not
     * copies.
     */
    public List<ZoneCar> getStopCars() {
        return pcars;
    }

    public List<ZoneCar> getZoneCars() {
        return zcars;
    }

    public List<ZoneCar> getOccupiedCars() {
        return ocars;
    }

    @Override
    public String toString() {
        return "ZoneCarsVO [locationMode=" + locationMode + ", mz=" + mz + ", z=" + z + ", pcars=" + pcars
                + ", zcars=" + zcars + ", ocars=" + ocars + "]";
    }
}
