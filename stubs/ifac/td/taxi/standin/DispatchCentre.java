/*
 * Stand-in for the dispatch centre, outside the app: a plain XMPP peer (Smack) that logs into the
 * same server as the taxis, on the XMPP domain the app is configured with (its host resolved by the
 * platform, client port 5222, TLS required), under the centre's account (the app writes to
 * getCpdName()@domain). It commands a taxi in the framing TransmissionManager.handleIncoming
 * parses: a chat message whose body is Base64 of [frame number (2 bytes, big-endian), 0, 3] + a
 * three-character code + the body in Cp1252, one frame per message:
 * - dispatch "M32", the fields of AttributeConfig one per line;
 * - pre-dispatch "M91", the 11 fields BravoService.processPredispatch reads, one per line;
 * - auction "M22" and queue list "M78", "#"-separated entries, each an id (6 characters for an
 *   auction, 2 for a queue) followed by its text;
 * - message "M11" (shown in a popup and kept), or any other code with send().
 * Every frame the app sends back is recorded (nextFrame()) and each one that is not itself an
 * acknowledgement (4 bytes ending in 1) is acknowledged with [its frame number, 0, 1].
 * A taxi's configuration request ("M18" and the version it holds) is answered with its
 * configuration ("M15", configuration()), which carries the vehicle the centre holds for that taxi
 * (addVehicle). A taxi's status frame ("M1001", sent as it starts its
 * shift) is answered with the taxi's queue list ("M78"): the entries last given to queue() for it,
 * none before; the taxi's engine keeps re-sending its status until the centre answers it.
 * online() pings a taxi's session (the app logs in with the resource "Smack").
 */
package ifac.td.taxi.standin;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DispatchCentre {

    private static final Charset CP1252 = Charset.forName("Cp1252");

    private final String domain;
    private final String user;
    private final String password;
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final Map<String, String[]> vehicles = new HashMap<>();
    private XMPPTCPConnection connection;
    private int frameNumber = 0;
    private final Map<String, String> queues = new ConcurrentHashMap<>();

    public DispatchCentre(String domain, String user, String password) {
        this.domain = domain;
        this.user = user;
        this.password = password;
    }

    /** A taxi's vehicle: its holder, licence number, the licence's fiscal id and the vehicle's tag. */
    public DispatchCentre addVehicle(String taxi, String holder, String licence, String fiscalId, String tag) {
        vehicles.put(taxi, new String[] {holder, licence, fiscalId, tag});
        return this;
    }

    public void start() throws Exception {
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(domain)
                .setHostAddress(InetAddress.getByName(domain))
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .build());
        connection.addStanzaListener(stanza -> {
            String body = ((Message) stanza).getBody();
            if (body == null) {
                return;
            }
            byte[] frame = Base64.getMimeDecoder().decode(body);
            frames.add(frame);
            String taxi = stanza.getFrom().asBareJid().toString();
            if (frame.length != 4 || frame[3] != 1) {
                write(taxi, new byte[] {frame[0], frame[1], 0, 1});
            }
            String account = taxi.substring(0, taxi.indexOf('@'));
            try {
                // "M18" and the version the taxi holds (the frame number covers "M1"): its configuration
                if (frame.length == 6 && frame[2] == '8') {
                    send(account, "M15", configuration(account));
                }
                // "M1001", the taxi's status (the frame number covers "M1"): its queue list
                if (frame.length > 5 && frame[2] == '0' && frame[3] == '0' && frame[4] == '1') {
                    send(account, "M78", queues.getOrDefault(account, ""));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, MessageTypeFilter.CHAT);
        connection.connect();
        connection.login(user, password);
    }

    /**
     * The taxi's configuration as MeterConfig reads it, by position: version 072, the name (its
     * vehicle's holder, or the centre's), the licence number, the licence's fiscal id, 12 seconds to
     * accept a dispatch, dispatches and subscribers allowed, connection mode 3, the vehicle's tag,
     * the rest blank.
     */
    private String configuration(String taxi) {
        String[] vehicle = vehicles.getOrDefault(taxi, new String[] {"Centro Taxi", "", "", ""});
        StringBuilder config = new StringBuilder(" ".repeat(1700));
        config.replace(0, 27, String.format("%-27.27s", "072" + vehicle[0]));
        config.replace(27, 38, String.format("%-11.11s", vehicle[1]));
        config.replace(51, 65, String.format("%-14.14s", vehicle[2]));
        config.replace(198, 199, "1");
        config.replace(209, 212, "012");
        config.replace(236, 238, "00");
        config.replace(242, 243, "1");
        config.replace(421, 422, "0");
        config.replace(906, 907, "3");
        config.replace(1339, 1344, "00010");
        config.replace(1677, 1678, "0");
        config.replace(1679, 1685, String.format("%-6.6s", vehicle[3]));
        return config.toString();
    }

    public boolean online(String taxi) throws Exception {
        return PingManager.getInstanceFor(connection).ping(JidCreate.from(taxi + "@" + domain + "/Smack"), 2000);
    }

    public void stop() {
        connection.disconnect();
    }

    /**
     * The next frame a taxi sent (as the centre received it, before any acknowledgement), or null
     * when none comes within the time given.
     */
    public byte[] nextFrame(long timeoutMillis) throws InterruptedException {
        return frames.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public int dispatch(String taxi, String... fields) throws Exception {
        return send(taxi, "M32", String.join("\n", fields));
    }

    public int predispatch(String taxi, String... fields) throws Exception {
        return send(taxi, "M91", String.join("\n", fields));
    }

    public int auction(String taxi, String... entries) throws Exception {
        return send(taxi, "M22", String.join("#", entries));
    }

    public int queue(String taxi, String... entries) throws Exception {
        queues.put(taxi, String.join("#", entries));
        return send(taxi, "M78", queues.get(taxi));
    }

    public int message(String taxi, String text) throws Exception {
        return send(taxi, "M11", text);
    }

    /**
     * Sends one frame to a taxi's account (its user name on this domain) and returns its number.
     */
    public synchronized int send(String taxi, String code, String body) throws Exception {
        frameNumber = frameNumber % 32767 + 1;
        byte[] text = (code + body).getBytes(CP1252);
        byte[] frame = new byte[4 + text.length];
        frame[0] = (byte) (frameNumber / 256);
        frame[1] = (byte) (frameNumber % 256);
        frame[3] = 3;
        System.arraycopy(text, 0, frame, 4, text.length);
        write(taxi + "@" + domain, frame);
        return frameNumber;
    }

    private void write(String to, byte[] frame) {
        try {
            Message message = new Message(JidCreate.from(to), Message.Type.chat);
            message.setBody(Base64.getEncoder().encodeToString(frame));
            connection.sendStanza(message);
        } catch (Exception e) {
            throw new IllegalStateException("centre could not send to " + to, e);
        }
    }
}
