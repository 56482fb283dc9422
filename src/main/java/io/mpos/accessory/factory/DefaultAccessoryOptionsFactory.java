package io.mpos.accessory.factory;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.AccessoryOptionsFactory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.accessories.BluetoothAccessoryOptionsFilters;
import io.mpos.shared.accessories.DefaultAccessoryOptions;
import io.mpos.shared.accessories.TcpAccessoryOptionsFilters;

import java.util.Locale;

/**
 * Factory to create {@link AccessoryOptions} instances.
 */
public class DefaultAccessoryOptionsFactory implements AccessoryOptionsFactory {

    /**
     * Passed to every options instance this factory creates.
     */
    Locale locale;

    public DefaultAccessoryOptionsFactory(Locale locale) {
        this.locale = locale;
    }

    // Adds the device class, address prefixes and excluded services used for Miura devices.
    private void applyMiuraFilters(BluetoothAccessoryOptionsFilters filters) {
        // Miura filters are added after the caller's own prefixes. The preferred address prefixes
        // sit alongside any required address prefix and do not replace it.
        filters.setRequiredDeviceClass(1304);
        filters.addPreferredAddressPrefix("20:13");
        filters.addPreferredAddressPrefix("5C:F3");
        filters.setPreferredExcludedServices(16195584);
    }

    @Override
    public AccessoryOptions createAudioJackOptions(final AccessoryFamily accessoryFamily) {
        return new DefaultAccessoryOptions(accessoryFamily, AccessoryConnectionType.AUDIO_JACK, locale);
    }

    /**
     * Create Bluetooth options for the given family without name or address prefix.
     *
     * @param accessoryFamily family of the accessory
     * @return instance of {@link AccessoryOptions}
     */
    @Override
    public AccessoryOptions createBluetoothOptions(final AccessoryFamily accessoryFamily) {
        // Delegates to the (namePrefix, addressPrefix, family) overload with both filters null.
        // The two three-argument overloads take their parameters in different orders, so swapping
        // arguments selects a different method.
        return createBluetoothOptions(null, null, accessoryFamily);
    }

    /**
     * Create Bluetooth options for the given family, filtered by the Bluetooth name prefix (optional).
     *
     * @param accessoryFamily family of the accessory
     * @param address not used for filtering
     * @param namePrefix Bluetooth name prefix (optional)
     * @return instance of {@link AccessoryOptions}
     */
    @Override
    public AccessoryOptions createBluetoothOptions(final AccessoryFamily accessoryFamily,
                                                   final String address,
                                                   final String namePrefix) {
        // The address argument is never read in this overload.
        AccessoryOptions accessoryOptions = new DefaultAccessoryOptions(accessoryFamily, AccessoryConnectionType.EXTERNAL_ACCESSORY, locale);

        BluetoothAccessoryOptionsFilters filters = new BluetoothAccessoryOptionsFilters();

        // A null or empty prefix means no name filter is set.
        if (namePrefix != null && namePrefix.length() > 0){
            filters.setRequiredNamePrefix(namePrefix);
        }

        // A null accessoryFamily throws NullPointerException here.
        if (accessoryFamily.equals(AccessoryFamily.MIURA_MPI)){
            applyMiuraFilters(filters);
        }

        accessoryOptions.setFilters(filters);

        return accessoryOptions;
    }

    /**
     * Create Bluetooth options for the given family, filtered by the Bluetooth name prefix
     * and address prefix (both optional).
     *
     * @param namePrefix Bluetooth name prefix (optional)
     * @param addressPrefix Bluetooth address prefix (optional)
     * @param accessoryFamily family of the accessory
     * @return instance of {@link AccessoryOptions}
     */
    @Override
    public AccessoryOptions createBluetoothOptions(final String namePrefix,
                                                   final String addressPrefix,
                                                   final AccessoryFamily accessoryFamily) {
        AccessoryOptions accessoryOptions = new DefaultAccessoryOptions(accessoryFamily, AccessoryConnectionType.EXTERNAL_ACCESSORY, locale);

        BluetoothAccessoryOptionsFilters filters = new BluetoothAccessoryOptionsFilters();

        if (namePrefix != null && namePrefix.length() > 0){
            filters.setRequiredNamePrefix(namePrefix);
        }

        if (addressPrefix != null && addressPrefix.length() > 0){
            filters.setRequiredAddressPrefix(addressPrefix);
        }

        if (accessoryFamily.equals(AccessoryFamily.MIURA_MPI)){
            applyMiuraFilters(filters);
        }

        accessoryOptions.setFilters(filters);

        return accessoryOptions;
    }

    @Override
    public AccessoryOptions createMockOptions() {
        // Connection type UNKNOWN is accepted for MOCK because AccessoryFactory handles MOCK
        // before reading the connection type.
        return new DefaultAccessoryOptions(AccessoryFamily.MOCK, AccessoryConnectionType.UNKNOWN, locale);
    }

    @Override
    public AccessoryOptions createSerialPortOptions(AccessoryFamily family, String portName) {
        // Always throws; serial port options are never created by this factory.
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Requested accessory options are not available on this platform.");
    }

    @Override
    public AccessoryOptions createSewooOptions() {
        // EXTERNAL_ACCESSORY with family SEWOO makes AccessoryFactory choose the Sewoo
        // communication module.
        return new DefaultAccessoryOptions(AccessoryFamily.SEWOO, AccessoryConnectionType.EXTERNAL_ACCESSORY, locale);
    }

    @Override
    public AccessoryOptions createTcpOptions(AccessoryFamily family, String remoteAddress, int remotePort) {
        // Address and port are stored in the TCP filters without any range or null check here.
        AccessoryOptions o = new DefaultAccessoryOptions(family, AccessoryConnectionType.TCP, locale);
        o.setFilters(new TcpAccessoryOptionsFilters(remoteAddress, remotePort));
        return o;
    }

}
