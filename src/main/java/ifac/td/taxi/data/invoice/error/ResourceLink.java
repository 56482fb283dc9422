package ifac.td.taxi.data.invoice.error;

import com.google.gson.annotations.SerializedName;

/**
 * Link to a resource the server created, as it answers a posted invoice: its address and title
 * (the invoice number).
 */
public class ResourceLink {

    @SerializedName(value = "href")
    private String href;

    @SerializedName(value = "title")
    private String title;

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }
}
