/*
 * Pulls the device serial number and software versions out of a reset reply. After validation it
 * reads the interface device serial number tag, then walks every constructed software information
 * TLV, upper-casing its identifier and version. An identifier ending in MPI sets mpiVersion, and
 * one ending in OS sets osVersion and osType. A later match overwrites an earlier one, and fields
 * never matched keep their defaults of null or -1.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.ConfigurationIdentifierTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SoftwareInformationTlv;
import io.mpos.accessories.miura.tlv.VersionTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

import java.util.ArrayList;

/**
 * @hide
 */
public class MiuraResponseReset extends MiuraResponse {

    /**
     * Stays -1 until an identifier ending in OS is seen; it then becomes 0 or 1.
     */
    private int osType = -1;
    private String serialNumber = null;
    private String osVersion = null;
    private String mpiVersion = null;

    private MiuraResponseReset(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        // Only the serial number tag is listed in expectedTags(); the software information entries
        // are optional and may be absent.
        this.serialNumber = TagInterfaceDeviceSerialNumber.wrap(getPrimitive(TagInterfaceDeviceSerialNumber.TAG_BYTES)).getValueAsString();

        for (TlvObject object : (ArrayList<TlvObject>) findAllTlvs(SoftwareInformationTlv.tag)) {
            if (object instanceof ConstructedTlv) {
                ConstructedTlv configurationInformation = (ConstructedTlv)object;
                SoftwareInformationTlv softwareInformation = SoftwareInformationTlv.fromConstructedTlv(configurationInformation);
                ConfigurationIdentifierTlv identifier = ConfigurationIdentifierTlv.fromTlv(getPrimitiveTlv(softwareInformation, ConfigurationIdentifierTlv.TAG));
                VersionTlv version = VersionTlv.fromTlv(getPrimitiveTlv(softwareInformation, VersionTlv.tag));

                // Upper-casing makes the suffix checks ignore case. For example, an identifier
                // ending in "ProdOS" matches both the OS and the PRODOS tests and gives osType 0.
                String id = identifier.getValueAsString().toUpperCase();
                String v = version.getValueAsString().toUpperCase();

                // The MPI suffix is tested before OS. Identifiers ending in neither suffix are
                // ignored.
                if (id.endsWith("MPI")) {
                    this.mpiVersion = v;
                } else if (id.endsWith("OS")) {
                    this.osVersion = v;
                    // 0 for a production OS, 1 otherwise
                    this.osType = (id.endsWith("PRODOS") ? 0 : 1);
                }
            }
        }
    }

    public static MiuraResponseReset wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseReset(response);
    }

    @Override
    protected byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, TagInterfaceDeviceSerialNumber.TAG_BYTES };
    }

    /**
     * @hide
     */
    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * @hide
     */
    public String getOsVersion() {
        return this.osVersion;
    }

    /**
     * @hide
     */
    public String getMpiVersion() {
        return this.mpiVersion;
    }

    /**
     * @hide
     */
    public int getOsType() {
        return this.osType;
    }

}
