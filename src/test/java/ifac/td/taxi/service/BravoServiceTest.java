/*
 * Drives BravoService under Robolectric the way the app starts it, with TELEFONO, PASSWORD and a
 * Messenger in the MSG extra. The Messenger's handler runs on the main looper and records the
 * messages a test cares about by their what code. Each test feeds function codes through
 * setParameters2 and idles the main looper so the service's messages reach that handler.
 * currentState is static, so it is reset to 1 before and after every test.
 */
package ifac.td.taxi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BravoServiceTest {

    @Before
    @After
    public void outOfService() {
        // One method carries both annotations, so a failed test cannot leave a later one starting
        // from another state.
        BravoService.currentState = 1;
    }

    /**
     * Started and bound as TDActivity does it, F1 (event) with state 6 takes the meter from out of
     * service (1) to free without central (6) and the screen gets M1 with the new state.
     */
    @Test
    public void functionCodeChangesStateAndTellsTheScreen() {
        final List<Integer> states = new ArrayList<>();
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    states.add(msg.getData().getInt("STATE"));
                }
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BravoService.class)
                .putExtra("TELEFONO", "600000000").putExtra("PASSWORD", "1234").putExtra("MSG", screen);

        // Calls create() and then startCommand with flags 0 and start id 1; the static fields
        // checked below are set by the time it returns.
        ServiceController<BravoService> controller = Robolectric.buildService(BravoService.class, intent)
                .create().startCommand(0, 1);
        assertNotNull(BravoService.cifrador);
        assertNotNull(BravoService.ackHandler);
        assertNotNull(BravoService.centralLink);
        assertNotNull(BravoService.connector);

        // The binder is a BravoBinder, and getService hands back the instance the controller
        // built, not a second one.
        IBinder binder = controller.get().onBind(intent);
        BravoService service = ((BravoService.BravoBinder) binder).getService();
        assertSame(controller.get(), service);
        // Startup messages are delivered here and then cleared, so the last entry afterwards comes
        // from the setParameters2 call.
        shadowOf(Looper.getMainLooper()).idle();
        states.clear();

        service.setParameters2(1, 6, "MANUAL", 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, BravoService.currentState);
        assertEquals(6, (int) states.get(states.size() - 1));
    }

    /**
     * Job 11, a trip by hand without a meter: occupied (F1 7 "MANUAL") then paying (F1 8 "MANUAL")
     * asks the screen for the amounts to be typed (M10, MODIFICAR 1, starting from 0).
     */
    @Test
    public void manualTripAsksTheScreenForTheAmounts() {
        final List<Bundle> amounts = new ArrayList<>();
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    amounts.add(msg.getData());
                }
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BravoService.class)
                .putExtra("TELEFONO", "600000000").putExtra("PASSWORD", "1234").putExtra("MSG", screen);
        BravoService service = Robolectric.buildService(BravoService.class, intent).create().startCommand(0, 1).get();

        // Each call moves on from the state the previous one left: 6, then 7, then 8.
        service.setParameters2(1, 6, "MANUAL", 0);
        service.setParameters2(1, 7, "MANUAL", 0);
        service.setParameters2(1, 8, "MANUAL", 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(8, BravoService.currentState);
        // Of the three moves only one sends M10, with CARRERA 0 as the starting fare.
        assertEquals(1, amounts.size());
        assertEquals(1, amounts.get(0).getInt("MODIFICAR"));
        assertEquals(0, amounts.get(0).getInt("CARRERA"));
    }
}
