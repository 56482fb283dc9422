package io.mpos.accessories;

/**
 * Use this class for obtaining options to be used to connect an accessory.
 */
@Deprecated
public interface AccessoryOptionsFactory {

    /**
     * Creates Bluetooth options.
     *
     * @param family the accessory family
     * @return the options
     */
    AccessoryOptions createBluetoothOptions(final AccessoryFamily family);

    /**
     * Deprecated variant with the family first. The non-deprecated overload takes info and
     * criteria before the family. Both take three arguments, so the position of the
     * AccessoryFamily argument decides which overload a call resolves to. Check argument order
     * when switching between them.
     */
    @Deprecated
    AccessoryOptions createBluetoothOptions(final AccessoryFamily family, final String criteriaType, final String criteria);

    /**
     * Creates Bluetooth options.
     *
     * @param family the accessory family
     * @return the options
     */
    AccessoryOptions createBluetoothOptions(final String info, final String criteria, final AccessoryFamily family);

    /**
     * Creates TCP options.
     *
     * @param family the accessory family
     * @param host   the host
     * @param port   the port
     * @return the options
     */
    AccessoryOptions createTcpOptions(final AccessoryFamily family, final String host, final int port);

    /**
     * Creates audio jack options.
     *
     * @param family the accessory family
     * @return the options
     */
    AccessoryOptions createAudioJackOptions(final AccessoryFamily family);

    /**
     * Creates options to connect a serial port accessory.
     *
     * @param family the accessory family
     * @param portName the port name
     * @return the options
     */
    AccessoryOptions createSerialPortOptions(final AccessoryFamily family, String portName);

    /**
     * Creates mock options.
     *
     * @return the options
     */
    AccessoryOptions createMockOptions();

    /**
     * Returns Sewoo SDK options.
     *
     * @return the options
     */
    @Deprecated
    AccessoryOptions createSewooOptions();
}
