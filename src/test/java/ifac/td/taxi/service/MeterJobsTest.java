package ifac.td.taxi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.Display;

import ifac.td.taxi.Networks;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.standin.Taximeter;
import ifac.td.taxi.trip.Shift;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.skyglass.control.SkyGlassController;
import ifac.td.taxi.view.activity.TDActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Shift and meter jobs against the taximeter stand-in, through BravoService and BluetoothLink, with
 * the screen's Messenger collecting the M<n> messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest {

    private final List<Message> screen = new ArrayList<>();
    private final Taximeter meter = new Taximeter();
    private ServiceController<BravoService> controller;
    private BravoService service;

    @Before
    public void startShiftWithTheMeter() {
        // the engine starts as in a new process
        BravoService.currentState = 1;
        BravoService.centralLink = null;
        BravoService.ackHandler = null;
        BravoService.connector = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // with the screen on (or the taxi busy) the service lets the link make no new connection
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        Networks.connectWifi(); // a network with its type name, as a device has it
        TDActivity.btMac = "00:11:22:33:44:55";
        TDActivity.btName = "TX40";
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                screen.add(Message.obtain(msg));
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BravoService.class)
                .putExtra("TELEFONO", "600000000").putExtra("PASSWORD", "1234").putExtra("MSG", messenger);
        controller = Robolectric.buildService(BravoService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        service.setParameters2(1, 6, "MANUAL", 0);
        tickUntil(() -> socket() != null && BluetoothLink.btState == 2);
        ShadowBluetoothSocket socket = shadowOf(socket());
        meter.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    @After
    public void endShift() throws Exception {
        BluetoothSocket socket = socket(); // stopBluetooth closes and drops it
        service.eventSink.stopBluetooth();
        shadowOf(socket).getInputStreamFeeder().close();
        controller.destroy();
        BravoService.currentState = 1;
        TDActivity.btMac = "";
        TDActivity.btName = "";
        BluetoothLink.btState = 0;
    }

    /** Job 9: going free without central (F1 6) connects the meter, and the screen hears it is free. */
    @Test
    public void goingFreeConnectsTheMeter() {
        tickUntil(() -> "Libre".equals(last(11, "ST")));
        assertEquals(6, BravoService.currentState);
        assertTrue(BluetoothLink.taximeterVersion.startsWith("TX40"));
    }

    /** Job 10: the meter goes occupied (the service follows), then stops at 12,50 + 2,00: the screen gets that fare. */
    @Test
    public void meterTripShowsTheMeterFare() {
        meter.occupy();
        tickUntil(() -> BravoService.currentState == 7);
        meter.charge(1250, 200);
        meter.free();
        tickUntil(() -> last(8, "CARRERA") != null);
        assertEquals(1250, last(8, "CARRERA"));
        assertEquals(200, last(8, "SUPL"));
    }

    /** Job 13: the driver takes the meter's fare to payment and is paid cash: the trip is stored in the shift. */
    @Test
    public void cashPaymentRecordsTheTrip() {
        meter.occupy();
        tickUntil(() -> BravoService.currentState == 7);
        meter.charge(1250, 200);
        meter.free();
        tickUntil(() -> last(8, "CARRERA") != null && BravoService.currentState == 8);
        // the amounts screen's cash (TDActivity.endService2)
        service.setParameters2(1, 6, "CONTADO", 0);
        // the trip is written on a background thread
        for (int i = 0; i < 100 && ServiceRepository.findFirst() == null; i++) {
            pause(10);
        }
        Trip trip = ServiceRepository.findFirst();
        assertEquals(TripRepository.findLatest().id, trip.shiftId);
        assertEquals(1250, trip.taximeterAmount);
        assertEquals(200, trip.extras);
        assertEquals(1450, trip.totalAmount);
        // start and end as the meter reported them in the service data
        assertEquals(BravoService.reorderDigits(com.td.taxi.ConversionUtils.getCurrentDateTime(false)).substring(4),
                trip.initDate.substring(4)); // today, on the meter's clock
    }

    /** Job 14: closing the shift (F23 closes the partial counters, F1 1 goes out of service) closes its record. */
    @Test
    public void closingTheShiftClosesItsRecord() {
        tickUntil(() -> "Libre".equals(last(11, "ST")));
        service.setParameters2(23, 0, "", 0);
        service.setParameters2(1, 1, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BravoService.currentState);
        assertTrue(screen.stream().anyMatch(m -> m.what == 28));
        String end = TripRepository.findLatest().endDate;
        assertTrue(end != null && !end.isEmpty());
    }

    /** Job 15: the meter's totalizers, asked as the shift starts, reach it (distance hired, and free = all - hired). */
    @Test
    public void meterTotalizersReachTheShift() {
        meter.setTotalizers(900, 300, 120, 480);
        tickUntil(() -> TripRepository.findLatest().distanceHiredStart == 300);
        Shift shift = TripRepository.findLatest();
        assertEquals(600, shift.distanceFreeStart);
        assertEquals(480, shift.timeOnStart);
    }

    /** Job 16: asked for the time left (M57's refresh), the meter's minutes reach the screen as M58. */
    @Test
    public void timeLeftReachesTheScreen() {
        meter.setMinutesLeft(12);
        tickUntil(() -> "Libre".equals(last(11, "ST")));
        BluetoothLink.postRefreshEvent();
        tickUntil(() -> last(58, "LEFT_TIME_IN_MINUTES") != null);
        assertEquals(12, last(58, "LEFT_TIME_IN_MINUTES"));
    }

    /** Job 17: SkyGlass volume and intensity go to the roof display, and its status (F25) comes back as M56. */
    @Test
    public void skyGlassLevelsReachTheDisplay() {
        tickUntil(() -> "Libre".equals(last(11, "ST")));
        SkyGlassController skyGlass = new SkyGlassController(null);
        skyGlass.sendVolumeLevel(7);
        skyGlass.sendDisplayLevel(2);
        service.setParameters2(25, 0, "", 0);
        tickUntil(() -> last(56, "SKYGLASS_VOLUME") != null);
        assertEquals(7, last(56, "SKYGLASS_VOLUME"));
        assertEquals(2, last(56, "SKYGLASS_INTENSITY"));
        assertEquals(true, last(56, "LIGHT_ON"));
    }

    private BluetoothSocket socket() {
        try {
            Field field = BluetoothLink.class.getDeclaredField("btSocket");
            field.setAccessible(true);
            return service.eventSink == null ? null : (BluetoothSocket) field.get(service.eventSink);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Object last(int what, String key) {
        for (int i = screen.size() - 1; i >= 0; i--) {
            if (screen.get(i).what == what) {
                return screen.get(i).getData().get(key);
            }
        }
        return null;
    }

    /** Waits until the meter has read what the app wrote and the app has read the meter's answers. */
    private void settle() {
        try {
            for (int i = 0; i < 200 && socket() != null; i++) {
                ShadowBluetoothSocket link = shadowOf(socket());
                if (link.getOutputStreamSink().available() == 0 && socket().getInputStream().available() == 0) {
                    break;
                }
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
        pause(20);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the service's one-second ticks, leaving the link's threads time to answer, until done. */
    private void tickUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
