package com.cybevel.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.standin.DispatchCentre;
import ifac.td.taxi.view.activity.TDActivity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs the XMPP server of .ci/run (prosody, domain localhost, accounts taxi1 and bravocpd).
 */
@RunWith(RobolectricTestRunner.class)
public class XmppConnectionManagerTest {

    /**
     * With the credentials and domain of the configuration download, the manager logs in on its
     * own, and a dispatch the centre sends reaches the receive path as the frame the centre built.
     */
    @Test
    public void logsInWithTheConfiguredAccountAndRelaysTheCentresFrames() throws Exception {
        DispatchCentre centre = new DispatchCentre("localhost", "bravocpd", "bravocpdpw");
        centre.start();
        TDActivity.setPrimaryText("taxi1");
        TDActivity.setSecondaryText("taxi1pw");
        TDActivity.setDomainXmpp("localhost");

        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        XmppConnectionManager manager = XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setMessageListener(new XmppMessageListener() {
            @Override
            public void onMessageReceived(byte[] data) {
                received.add(data);
            }

            @Override
            public void onStatusChanged(ConnectionStatus status) {
            }
        });
        assertTrue(BravoService.isXmppEnabled()); // the service class is first loaded on the main thread, as in the app
        manager.ensureConnected();
        for (int i = 0; i < 60 && !centre.online("taxi1"); i++) {
            Thread.sleep(500);
        }
        Thread.sleep(500); // the session answers pings just before it takes messages
        received.clear(); // frames the server kept for the account while it was offline

        int number = centre.dispatch("taxi1", "D0042", "17");
        byte[] frame = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(frame);
        assertEquals(number, (frame[0] & 0xff) * 256 + (frame[1] & 0xff));
        assertEquals(3, frame[3]);
        assertEquals("M32D0042\n17", new String(frame, 4, frame.length - 4, StandardCharsets.ISO_8859_1));
        centre.stop();
    }
}
