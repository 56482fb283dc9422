/*
 * Holds one car's id, time and attributes as plain strings, all null until set.
 */
package ifac.td.taxi.data.zonecars.model;

// ============================================================================================
//      MODEL FOR TAXI CARS
//      Carries all data related to one single taxi car
// ============================================================================================
public class ZoneCar {
    private String id;
    private String time;
    private String attributes;


    /**
     * The id is read through getCode while setId writes it; both touch the same field.
     */
    public String getCode() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Labelled ZoneCarVO, and prints the id under that name.
        return "ZoneCarVO [id=" + id + ", time=" + time + ", attributes=" + attributes + "]";
    }
}
