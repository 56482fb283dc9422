package ifac.td.taxi.data.zonecars.model;

// ============================================================================================
//      MODEL FOR CARS AND SERVICES AT ONE ZONE
//      Carries all data related to available taxi cars and services
//      in one zone of one taxi Site
// ============================================================================================
public class ZoneCarsAndServices {

    /**
     * All counts start at zero. Unlike the macrozone model, this one holds no nested list.
     */
    private int zId;
    private int pCars;
    private int zCars;
    private int cars3;
    private int cars4;

    // ----------------------------------------------------------------
    //  Getters and setters
    // ----------------------------------------------------------------
    public int getZId() {
        return zId;
    }

    public void setZId(int zId) {
        this.zId = zId;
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

    @Override
    public String toString() {
        // The label says ZoneCarsAndServicesVO and uses the same short labels p, z, c3 and c4.
        return "ZoneCarsAndServicesVO [zId=" + zId + ", p=" + pCars + ", z=" + zCars + ", c3=" + cars3
                + ", c4=" + cars4 + "]";
    }
}
