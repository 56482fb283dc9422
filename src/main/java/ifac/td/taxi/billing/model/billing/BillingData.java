/*
 * Mutable holder for a customer's billing details (tax id, name, address, email), filled through
 * setters and checked for completeness before use; Invoice.fillFromBillingData copies its four
 * values into invoice fields.
 */
package ifac.td.taxi.billing.model.billing;

public class BillingData {

    private String nif;
    private String name;
    private String address;
    private String email;

    public BillingData() {
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Only null is checked: an empty or blank string counts as present, so after setNif("") this
     * can still be true once the other three are set.
     */
    public boolean isComplete() {
        return nif != null && name != null && address != null && email != null;
    }

    @Override
    public String toString() {
        return "BillingData{" +
                "nif='" + nif + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
