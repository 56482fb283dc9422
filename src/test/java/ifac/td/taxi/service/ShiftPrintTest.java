package ifac.td.taxi.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.Display;

import com.cybevel.config.ParameterMap;

import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.standin.Taximeter;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.TDActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Job 41: printing a shift (command 900) prints the shift's stored trips on the meter. */
@RunWith(RobolectricTestRunner.class)
public class ShiftPrintTest {

    private final Taximeter meter = new Taximeter();
    private ServiceController<BravoService> controller;

    @After
    public void endShift() throws Exception {
        BluetoothLink link = controller.get().eventSink;
        link.stopBluetooth();
        shadowOf((BluetoothSocket) ReflectionHelpers.getField(link, "btSocket")).getInputStreamFeeder().close();
        controller.destroy();
        BravoService.currentState = 1;
        ReflectionHelpers.setStaticField(TransmissionManager.class, "activeMask", 0);
    }

    @Test
    public void printedShiftSendsItsTripTicketsToTheMeter() throws Exception {
        // ticket 99 (one per trip): a text and the trip's meter amount; tickets 0 to 98 print nothing
        StringBuilder tickets = new StringBuilder("100\n");
        for (int i = 0; i < 99; i++) {
            tickets.append(i).append(" 1 0\n2 9 0 0 0\n");
        }
        tickets.append("99 2 0\n2 0 0 4 0\n87 1 1 10 0\n");
        TicketManager.config = new ParameterMap();
        TicketManager.config.put("txtgen.src", "\"TRIP\"\n");
        TicketManager.config.put("tickets.src", tickets.toString());
        TicketManager.config.put("opcts.src", "0\n");
        BravoService.dataStore = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        TDActivity.btMac = "00:11:22:33:44:55";
        TDActivity.btName = "TX40";
        controller = Robolectric.buildService(BravoService.class, new Intent(RuntimeEnvironment.getApplication(), BravoService.class)
                .putExtra("TELEFONO", "600000000").putExtra("PASSWORD", "1234")
                .putExtra("MSG", new Messenger(new Handler(Looper.getMainLooper())))).create().startCommand(0, 1);
        BravoService service = controller.get();
        service.setParameters2(1, 6, "MANUAL", 0);
        tickUntil(() -> service.eventSink != null && ReflectionHelpers.getField(service.eventSink, "btSocket") != null
                && BluetoothLink.btState == 2);
        BluetoothSocket bt = ReflectionHelpers.getField(service.eventSink, "btSocket");
        ShadowBluetoothSocket socket = shadowOf(bt);
        meter.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        // a trip of 12,50 ends on the meter and is stored in the shift
        meter.occupy();
        tickUntil(() -> BravoService.currentState == 7);
        meter.charge(1250, 0);
        meter.free();
        tickUntil(() -> BravoService.meterAmount == 1250);
        // the driver presses between two polls of the meter, once its last answer has been handled
        for (int i = 0; i < 200 && (socket.getOutputStreamSink().available() > 0 || bt.getInputStream().available() > 0); i++) {
            Thread.sleep(5);
        }
        Thread.sleep(500);
        service.setParameters2(1, 8, "MANUAL", 0);
        BravoService.meterAmount = 1250;
        service.setParameters2(1, 6, "CONTADO", 0);
        // the ended trip's slot 11 frame (its payload is a hidden string) is dropped before the engine ticks on
        ReflectionHelpers.setStaticField(TransmissionManager.class, "activeMask", 0);
        // the trip is written on a background thread
        for (int i = 0; i < 500 && ServiceRepository.findFirst() == null; i++) {
            Thread.sleep(10);
        }

        service.setParameters2(900, 0, "" + TripRepository.findLatest().id, 0);
        // a ticket sent while another prints waits for the link's next tick
        tickUntil(() -> meter.getPrinted().contains("12.50"));
        assertTrue(meter.getPrinted(), meter.getPrinted().contains("TRIP"));
    }

    /** Runs the service's one-second ticks, leaving the link's threads time to answer, until done. */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
