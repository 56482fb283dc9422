/*
 * Turns an accessory family, or a full set of accessory parameters, into accessory options by
 * choosing the factory call that fits that family's connection. createOptionsForFamily looks only
 * at the family and passes no Bluetooth prefixes. createOptionsForParameters also checks the
 * requested connection type, forwards the prefixes or the TCP endpoint, and then copies the idle
 * text and locale onto the result. Both return null when the family, or the family and connection
 * pair, has no case.
 */
package io.mpos.internal.accessory;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.AccessoryOptionsFactory;
import io.mpos.accessories.parameters.AccessoryParameters;

public class AccessoryOptionsBuilder {
    /**
     * Chooses by family alone. BBPOS_CHIPPER and VERIFONE_E105 get audio-jack options; BBPOS_WISE,
     * MIURA_MPI and SEWOO get Bluetooth options with null name and address prefixes; MOCK gets
     * mock options. Any other family falls to default and returns null, and a null family throws
     * NullPointerException at the switch.
     */
    @Deprecated
    public static AccessoryOptions createOptionsForFamily(AccessoryOptionsFactory accessoryOptionsFactory,
                                                          AccessoryFamily accessoryFamily) {
        AccessoryOptions options = null;
        switch (accessoryFamily) {
            case BBPOS_CHIPPER:
                options = accessoryOptionsFactory.createAudioJackOptions(accessoryFamily);
                break;
            case BBPOS_WISE:
                options = accessoryOptionsFactory.createBluetoothOptions(null, null, accessoryFamily);
                break;
            case MIURA_MPI:
                options = accessoryOptionsFactory.createBluetoothOptions(null, null, accessoryFamily);
                break;
            case MOCK:
                options = accessoryOptionsFactory.createMockOptions();
                break;
            case SEWOO:
                options = accessoryOptionsFactory.createBluetoothOptions(null, null, accessoryFamily);
                break;
            case VERIFONE_E105:
                options = accessoryOptionsFactory.createAudioJackOptions(accessoryFamily);
                break;
            default:
                break;
        }
        return options;
    }

    public static AccessoryOptions createOptionsForParameters(AccessoryOptionsFactory factory,
                                                              AccessoryParameters parameters) {
        AccessoryOptions options = null;
        AccessoryFamily accessoryFamily = parameters.getAccessoryFamily();
        AccessoryConnectionType accessoryConnectionType = parameters.getAccessoryConnectionType();
        // Each family accepts only the connection types tested in its case, and any other type
        // leaves options null. For example, BBPOS_CHIPPER with EXTERNAL_ACCESSORY returns null
        // rather than Bluetooth options. MOCK ignores the connection type.
        switch (accessoryFamily) {
            case BBPOS_CHIPPER:
                if (accessoryConnectionType == AccessoryConnectionType.AUDIO_JACK) {
                    options = factory.createAudioJackOptions(accessoryFamily);
                }
                break;
            // SEWOO falls through to BBPOS_WISE, so both build Bluetooth options from the
            // parameters' name and address prefixes.
            case SEWOO:
            case BBPOS_WISE:
                if (accessoryConnectionType == AccessoryConnectionType.EXTERNAL_ACCESSORY) {
                    options = factory.createBluetoothOptions(parameters.getBluetoothNamePrefix(), parameters.getBluetoothAddressPrefix(), accessoryFamily);
                }
                break;
            case MIURA_MPI:
                if (accessoryConnectionType == AccessoryConnectionType.EXTERNAL_ACCESSORY) {
                    options = factory.createBluetoothOptions(parameters.getBluetoothNamePrefix(), parameters.getBluetoothAddressPrefix(), accessoryFamily);
                } else if (accessoryConnectionType == AccessoryConnectionType.TCP) {
                    options = factory.createTcpOptions(parameters.getAccessoryFamily(), parameters.getTcpRemote(), parameters.getTcpPort());
                }
                break;
            case MOCK:
                options = factory.createMockOptions();
                break;
            case VERIFONE_E105:
                if (accessoryConnectionType == AccessoryConnectionType.AUDIO_JACK) {
                    options = factory.createAudioJackOptions(accessoryFamily);
                }
                break;
            default:
                break;
        }
        // Only options that were actually built get the idle text, which is set even when it is
        // null. The locale is set only when present, so a null locale keeps whatever locale the
        // factory gave the options.
        if (options != null) {
            options.setIdleScreenText(parameters.getIdleText());
            if (parameters.getLocale() != null) {
                options.setLocale(parameters.getLocale());
            }
        }
        return options;
    }
}
