/*
 * Mutable holder of a title and a description, both null until set; InvoiceFactory.createRideInfo
 * returns this type.
 */
package ifac.td.taxi.invoice.model;

public class RideInfo {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
