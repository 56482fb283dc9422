/*
 * Checks that AgpsManager fetches aiding files over FTP from the host and port stored in the
 * tdconfig preferences, then turns them into the records it hands to the GPS. Each test writes its
 * files under a temporary folder served by FtpServer. The server is stopped as soon as
 * downloadAgpsData returns, and only then are prepareAgpsData and getAgpsData called, so
 * preparation can only use what was already downloaded.
 */
package com.td.taxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ifac.td.taxi.standin.FtpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgpsManagerTest {

    /**
     * A fresh root for each test. It is also the FTP server's root, so the paths written below are
     * the remote paths.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Trimble almanac and ephemeris come from the FTP server the settings name, and become the
     * records for the GPS, almanac first, each behind the AGPS packet type (50).
     */
    @Test
    public void trimbleAidingFilesComeFromTheConfiguredFtpServer() throws Exception {
        // The remote directory from which the manager is expected to fetch both NMEA files.
        File aiding = new File(folder.getRoot(), "pub/sct/aiding");
        aiding.mkdirs();
        Files.write(new File(aiding, "alm_mtk.nmea").toPath(), "$PMTK710,ALM\r\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(aiding, "ephm_mtk.nmea").toPath(), "$PMTK711,EPH\r\n".getBytes(StandardCharsets.US_ASCII));
        FtpServer server = new FtpServer(folder.getRoot());
        int port = server.start();
        // commit writes synchronously, so the host and port are stored before AgpsManager is
        // created and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("tdconfig", Context.MODE_PRIVATE).edit()
                .putString("AGPS_TRIMBLE_HOST", "127.0.0.1").putInt("AGPS_FTP_PORT", port).commit();
        AgpsManager agps = new AgpsManager();
        try {
            assertTrue(agps.downloadAgpsData("TRIMBLE"));
        } finally {
            // Stopped in finally so that a failed download does not leave the server running. The
            // later steps no longer need it.
            server.stop();
        }
        assertTrue(agps.prepareAgpsData("TRIMBLE"));
        // Each expected record is the file's bytes behind a leading '2', the ASCII character with
        // code 50, which is the packet type. true selects the almanac and false the ephemeris.
        assertArrayEquals("2$PMTK710,ALM\r\n".getBytes(StandardCharsets.US_ASCII), agps.getAgpsData(true, "TRIMBLE"));
        assertArrayEquals("2$PMTK711,EPH\r\n".getBytes(StandardCharsets.US_ASCII), agps.getAgpsData(false, "TRIMBLE"));
    }

    /** The Skytraq ephemeris comes from its own FTP server under the Skytraq login, and becomes the GPS type "S" records. */
    @Test
    public void skytraqEphemerisComesFromTheConfiguredFtpServer() throws Exception {
        File ephemeris = new File(folder.getRoot(), "ephemeris");
        ephemeris.mkdirs();
        // Eight bytes: two header bytes, a length of 0 and 2 (payload 2), the payload 'E' 'P',
        // then CR LF.
        byte[] record = {(byte) 0xA0, (byte) 0xA1, 0, 2, 'E', 'P', '\r', '\n'}; // a record of payload length 2
        // then one of payload length 258 (its length's high byte is 1) that holds a CR LF of its own
        byte[] longRecord = new byte[4 + 258 + 2];
        longRecord[0] = (byte) 0xA0;
        longRecord[1] = (byte) 0xA1;
        // A high length byte of 1 and a low byte of 2 give 1*256 + 2 = 258 payload bytes, so the
        // record is 4 + 258 + 2 = 264 bytes long.
        longRecord[2] = 1;
        longRecord[3] = 2;
        // A CR LF inside the payload, at offsets 10 and 11. The record must still come back whole,
        // which cutting at the first CR LF would not give.
        longRecord[10] = '\r';
        longRecord[11] = '\n';
        // Offsets 262 and 263 are the trailing CR LF that follows 4 header and 258 payload bytes.
        longRecord[262] = '\r';
        longRecord[263] = '\n';
        // The file is the 8-byte record followed by the 264-byte one, 272 bytes in all.
        byte[] file = Arrays.copyOf(record, record.length + longRecord.length);
        System.arraycopy(longRecord, 0, file, record.length, longRecord.length);
        Files.write(new File(ephemeris, "Eph_4_Rom.dat").toPath(), file);
        FtpServer server = new FtpServer(folder.getRoot());
        int port = server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("tdconfig", Context.MODE_PRIVATE).edit()
                .putString("AGPS_SKYTRAQ_HOST", "127.0.0.1").putInt("AGPS_FTP_PORT", port).commit();
        AgpsManager agps = new AgpsManager();
        try {
            assertTrue(agps.downloadAgpsData("SKYTRAQ"));
        } finally {
            server.stop();
        }
        assertTrue(agps.prepareAgpsData("SKYTRAQ"));
        // The first record comes back under type "S" with 50 in front.
        assertArrayEquals(new byte[] {50, (byte) 0xA0, (byte) 0xA1, 0, 2, 'E', 'P', '\r', '\n'}, agps.getAgpsData(true, "S"));
        // The second record is expected as 50 followed by all 264 bytes of the long record, 265
        // bytes in all.
        byte[] expected = new byte[1 + longRecord.length];
        expected[0] = 50;
        System.arraycopy(longRecord, 0, expected, 1, longRecord.length);
        assertArrayEquals(expected, agps.getAgpsData(false, "S"));
    }
}
