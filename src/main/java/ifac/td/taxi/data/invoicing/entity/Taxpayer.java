/*
 * Gson data object for a taxpayer record, with plain getters and setters over four string fields.
 */
package ifac.td.taxi.data.invoicing.entity;

import com.google.gson.annotations.SerializedName;

public class Taxpayer {
    /**
     * The SerializedName values are the JSON keys, so nombre, direccion and mail fill name,
     * address and email, and renaming a field leaves parsing unchanged.
     */
    @SerializedName(value="nif")
    private String nif;
    @SerializedName(value="nombre")
    private String name;
    @SerializedName(value="direccion")
    private String address;
    @SerializedName(value="mail")
    private String email;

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
}
