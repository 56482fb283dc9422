package ifac.td.taxi;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test helper (registered in robolectric.properties): Robolectric's Bluetooth device, whose every
 * socket is its own, as a device's link is (Robolectric's shadow hands all devices one socket), and
 * is answered by the stand-in attached to the device's address: attach(address, meter::serve).
 */
@Implements(BluetoothDevice.class)
public class ShadowBluetoothStandIn extends ShadowBluetoothDevice {

    private static final Map<String, BiConsumer<InputStream, OutputStream>> standIns = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    /** standIn gets the streams of each socket the app opens to address: what the app writes, and the way back. */
    public static void attach(String address, BiConsumer<InputStream, OutputStream> standIn) {
        standIns.put(address, standIn);
    }

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return answered(reflector(DeviceReflector.class, device).createRfcommSocketToServiceRecord(uuid));
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return answered(reflector(DeviceReflector.class, device).createInsecureRfcommSocketToServiceRecord(uuid));
    }

    private BluetoothSocket answered(BluetoothSocket socket) {
        BiConsumer<InputStream, OutputStream> standIn = standIns.get(device.getAddress());
        if (standIn != null) {
            ShadowBluetoothSocket link = Shadow.extract(socket);
            standIn.accept(link.getOutputStreamSink(), link.getInputStreamFeeder());
        }
        return socket;
    }

    @ForType(BluetoothDevice.class)
    interface DeviceReflector {
        @Direct
        BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid);

        @Direct
        BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid);
    }
}
