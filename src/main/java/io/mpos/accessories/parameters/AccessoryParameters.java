package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;

import java.io.Serializable;
import java.util.Locale;

/**
 * The {@link AccessoryParameters} class is used to pass parameters
 * to identity the current {@link Accessory} controller that is used for your {@link Transaction}.
 *
 * Quick example for Audio Jack connection:
 * <pre>AccessoryParameters parameters = new AccessoryParameters.Builder(AccessoryFamily.MOCK).audioJack().build();</pre>
 *
 * Quick example for Bluetooth connection:
 * <pre>AccessoryParameters parameters = new AccessoryParameters.Builder(AccessoryFamily.MOCK).bluetooth().build();</pre>
 *
 * Quick example for The Serial Port connection:
 * <pre>AccessoryParameters parameters = new AccessoryParameters.Builder(AccessoryFamily.MOCK).serialPort("COM1").build();</pre>
 *
 * Quick example for TCP connection:
 * <pre>AccessoryParameters parameters = new AccessoryParameters.Builder(AccessoryFamily.MOCK).tcp("127.0.0.1", 4000).build();</pre>
 *
 * Quick example for Mocked Accessory:
 * <pre>AccessoryParameters parameters = new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build();</pre>
 */
public class AccessoryParameters implements Serializable {


    /**
     * Creates a Builder for the AccessoryParameters class.
     */
    public static class Builder {

        /**
         * Not checked here; each sub-builder's build() decides whether a null family is accepted,
         * and SerialPortBuilder rejects it.
         */
        private AccessoryFamily accessoryFamily;

        /**
         * Constructor for the Builder class
         */
        public Builder(AccessoryFamily accessoryFamily) {
            this.accessoryFamily = accessoryFamily;
        }

        /**
         * Each connection method returns its own builder type, so fields needed for that
         * connection are fixed here and only idle text and locale stay optional.
         */
        public AudioJackBuilder audioJack() {
            return new AudioJackBuilder(accessoryFamily);
        }

        public BluetoothBuilder bluetooth() {
            return new BluetoothBuilder(accessoryFamily);
        }

        public MockBuilder mocked() {
            return new MockBuilder(accessoryFamily);
        }

        public SerialPortBuilder serialPort(String serialPortName) {
            return new SerialPortBuilder(accessoryFamily, serialPortName);
        }

        /**
         * Remote and port are stored as given; no range check is done on the port here.
         */
        public TcpBuilder tcp(String remote, int port) {
            return new TcpBuilder(accessoryFamily, remote, port);
        }


    }

    /**
     * Fields that do not belong to the chosen connection type stay null, or 0 for mTcpPort.
     */
    private AccessoryFamily mAccessoryFamily;
    private AccessoryConnectionType mAccessoryConnectionType;
    private String mBluetoothAddressPrefix;
    private String mBluetoothNamePrefix;
    private String[] mIdleText;
    private Locale mLocale;
    private String mSerialPortName;
    private String mTcpRemote;
    private int mTcpPort;

    /**
     * Create an empty {@link AccessoryParameters} to avoid instantiation.
     */
    private AccessoryParameters() {
        //Avoid default constructor
    }

    AccessoryParameters(AudioJackBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.AUDIO_JACK;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
    }

    AccessoryParameters(BluetoothBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        // Bluetooth maps to EXTERNAL_ACCESSORY, the type ExternalCommunicationModule reports for
        // itself.
        this.mAccessoryConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        this.mBluetoothAddressPrefix = builder.bluetoothAddressPrefix;
        this.mBluetoothNamePrefix= builder.bluetoothNamePrefix;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
    }

    AccessoryParameters(MockBuilder builder) {
        // The family passed to Builder is ignored for mocked parameters; it is always MOCK with
        // connection type UNKNOWN.
        this.mAccessoryFamily = AccessoryFamily.MOCK;
        this.mAccessoryConnectionType = AccessoryConnectionType.UNKNOWN;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
    }

    AccessoryParameters(SerialPortBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.SERIAL_PORT;
        this.mSerialPortName = builder.serialPortName;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
    }

    AccessoryParameters(TcpBuilder builder) {
        this.mAccessoryFamily = builder.accessoryFamily;
        this.mAccessoryConnectionType = AccessoryConnectionType.TCP;
        this.mTcpRemote = builder.remote;
        this.mTcpPort= builder.port;
        this.mIdleText = builder.idleText;
        this.mLocale = builder.locale;
    }

    public AccessoryConnectionType getAccessoryConnectionType() {
        return mAccessoryConnectionType;
    }


    public AccessoryFamily getAccessoryFamily() {
        return mAccessoryFamily;
    }

    public String getBluetoothAddressPrefix() {
        return mBluetoothAddressPrefix;
    }

    public String getBluetoothNamePrefix() {
        return mBluetoothNamePrefix;
    }

    /**
     * Returns the same array that was passed to the builder, so changes by the caller show up
     * here.
     */
    public String[] getIdleText() {
        return mIdleText;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getSerialPortName() {
        return mSerialPortName;
    }

    /**
     * 0 unless the parameters were built through tcp().
     */
    public int getTcpPort() {
        return mTcpPort;
    }

    public String getTcpRemote() {
        return mTcpRemote;
    }
}
