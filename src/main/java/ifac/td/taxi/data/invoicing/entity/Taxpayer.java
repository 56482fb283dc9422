package ifac.td.taxi.data.invoicing.entity;

import com.b.a.a.c_2;

/**
 * The annotation names nombre, direccion and mail differ from their Java field names. Keep those
 * names when renaming the fields.
 */
public class Taxpayer {
    @c_2(a="nif")
    private String nif;
    @c_2(a="nombre")
    private String name;
    @c_2(a="direccion")
    private String address;
    @c_2(a="mail")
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
