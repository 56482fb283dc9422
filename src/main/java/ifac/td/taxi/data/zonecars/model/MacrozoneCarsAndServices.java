/*
 * Holds one macrozone's id, four integer car counts and the list of its zones' counts; the int
 * fields default to 0 until set.
 */
package ifac.td.taxi.data.zonecars.model;

import java.util.ArrayList;
import java.util.List;

// ============================================================================================
//      MODEL FOR CARS AND SERVICES AT ONE MACROZONE
//      Carries all data related to cars and services of one macrozone
//      of one taxi Site
// ============================================================================================
public class MacrozoneCarsAndServices {

    private int mzId;
    private int pCars;
    private int zCars;
    private int cars3;
    private int cars4;
    private List<ZoneCarsAndServices> zones;

    /**
     * zones starts empty, so getZones is non-null unless setZones is given null.
     */
    public MacrozoneCarsAndServices() {
        zones = new ArrayList<ZoneCarsAndServices>();
    }

    // ----------------------------------------------------------------
    //  Getters and setters
    // ----------------------------------------------------------------
    public int getMzId() {
        return mzId;
    }

    public void setMzId(int mzId) {
        this.mzId = mzId;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getZones.
     */
    public void setZones(List<ZoneCarsAndServices> zones) {
        this.zones = zones;
    }

    public int getPCars() {
        return pCars;
    }

    public void setPCars(int pCars) {
        this.pCars = pCars;
    }

    public int getZCars() {
        return zCars;
    }

    public void setZCars(int zCars) {
        this.zCars = zCars;
    }

    public int getCars3() {
        return cars3;
    }

    public void setCars3(int cars3) {
        this.cars3 = cars3;
    }

    public int getCars4() {
        return cars4;
    }

    public void setCars4(int cars4) {
        this.cars4 = cars4;
    }

    /**
     * Returns the stored list directly, so callers can add or remove zones in place.
     */
    public List<ZoneCarsAndServices> getZones() {
        return zones;
    }

    @Override
    public String toString() {
        // Prints the short labels p, z, c3 and c4 for the four counts, and prints each zone
        // through its own toString.
        return "MacrozoneCarsAndServicesVO [mzId=" + mzId + ", p=" + pCars + ", z=" + zCars + ", c3=" + cars3 + ", c4="
                + cars4 + ", zones=" + zones + "]";
    }
}
