/*
 * Holds a location mode and a list of per-macrozone car and service counts.
 */
package ifac.td.taxi.data.zonecars.model;

import java.util.ArrayList;
import java.util.List;

// ============================================================================================
//      MODEL FOR CARS AND SERVICES AT ALL MACROZONES
//      Carries all data related to taxi cars and services
//      for all macrozones
// ============================================================================================
public class CarsAndServices {

    private int locationMode;
    private List<MacrozoneCarsAndServices> macrozones;

    /**
     * The list starts empty, so getMacrozones returns an empty list rather than null until
     * setMacrozones replaces it.
     */
    public CarsAndServices() {
        macrozones = new ArrayList<MacrozoneCarsAndServices>();
    }

    // ----------------------------------------------------------------
    //  Getters and setters
    // ----------------------------------------------------------------

    public int getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * Stores the given list itself, not a copy, and accepts null.
     */
    public void setMacrozones(List<MacrozoneCarsAndServices> macrozones) {
        this.macrozones = macrozones;
    }

    public List<MacrozoneCarsAndServices> getMacrozones() {
        // Returns the live list, so changes made by the caller alter this object.
        return macrozones;
    }

    @Override
    public String toString() {
        // The output is labelled CarsAndServicesVO rather than with the class name.
        return "CarsAndServicesVO [locationMode=" + locationMode + ", macrozones=" + macrozones + "]";
    }
}
