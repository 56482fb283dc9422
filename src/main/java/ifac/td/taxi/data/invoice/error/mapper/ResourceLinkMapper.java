package ifac.td.taxi.data.invoice.error.mapper;

import ifac.td.taxi.data.invoice.error.ResourceLink;
import ifac.td.taxi.invoice.model.RideInfo;

public final class ResourceLinkMapper {

    private ResourceLinkMapper() {
    }

    /**
     * A null link gives null: the title becomes the title and the address the description.
     */
    public static RideInfo toLink(ResourceLink link) {
        RideInfo info = null;
        if (link != null) {
            info = new RideInfo();
            info.setTitle(link.getTitle());
            info.setDescription(link.getHref());
        }
        return info;
    }
}
