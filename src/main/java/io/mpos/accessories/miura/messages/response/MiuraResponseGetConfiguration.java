/*
 * Collects configuration identifiers and their versions from a reader reply into a map sorted by
 * identifier. After validation, each configuration information TLV found is checked to be
 * constructed. It is then rebuilt as a ConfigurationInformationTlv, and its identifier and version
 * children are read as strings. Matches that are not constructed are skipped silently.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.ConfigurationIdentifierTlv;
import io.mpos.accessories.miura.tlv.ConfigurationInformationTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.VersionTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * @hide
 */
public class MiuraResponseGetConfiguration extends MiuraResponse {

    /**
     * TreeMap keeps the identifiers in natural String order. A repeated identifier overwrites the
     * version stored for it earlier.
     */
    private final Map configurations = new TreeMap();

    private MiuraResponseGetConfiguration(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        for (TlvObject object : (ArrayList<TlvObject>) findAllTlvs(ConfigurationInformationTlv.tag)) {
            if (object instanceof ConstructedTlv) {
                ConstructedTlv configurationInformation = (ConstructedTlv) object;
                ConfigurationInformationTlv information = ConfigurationInformationTlv.fromConstructedTlv(configurationInformation);
                ConfigurationIdentifierTlv identifier = ConfigurationIdentifierTlv.fromTlv(getPrimitiveTlv(information, ConfigurationIdentifierTlv.TAG));
                VersionTlv version = VersionTlv.fromTlv(getPrimitiveTlv(information, VersionTlv.tag));
                configurations.put(identifier.getValueAsString(), version.getValueAsString());
            }
        }
    }

    public static MiuraResponseGetConfiguration wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetConfiguration(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, ConfigurationInformationTlv.tag };
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller show up in this object.
     */
    public Map getConfigurations() {

        return this.configurations;
    }

}
