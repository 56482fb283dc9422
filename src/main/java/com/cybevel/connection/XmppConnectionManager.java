package com.cybevel.connection;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.cybevel.connection.dns.DnsSrvResolver;
import com.cybevel.network.NetworkStateListener;
import com.cybevel.network.NetworkStatus;
import com.td.taxi.DebugLog;

import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.TDActivity;

import java.net.InetAddress;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.minidns.record.SRV;

/**
 * Singleton that keeps one XMPP session alive. It connects on demand, reconnects after failures,
 * and relays incoming chat payloads and status changes to a single listener.
 */
public class XmppConnectionManager {

    // This instance
    private static XmppConnectionManager instance = null;

    // Connection objects
    /**
     * Static, so the connection and its ping manager are shared by every instance and by every
     * worker thread started here.
     */
    private static XMPPTCPConnection connection;
    private static PingManager pingManager;

    // Ping interval, in seconds
    private static final int PING_INTERVAL_SECONDS = 60;

    // Disconnection timeout, in milliseconds.
    private static final int DISCONNECT_TIMEOUT_MS = 3000;

    // Event listeners
    private XmppMessageListener messageListener = null;

    public boolean enabled = true;

    // Static variables
    private static final String LOG_TAG = "txs";
    /**
     * Set while a reconnect thread runs; scheduleReconnect ignores further requests until that
     * thread finishes its loop.
     */
    private static boolean establishing = false;
    private static ConnectionStatus status = new ConnectionStatus();
    /**
     * Once true, scheduleReconnect and establishConnection do nothing until
     * setDuplicateConnection(false) is called.
     */
    private static boolean duplicateConnection = false;
    private NetworkStatus connectivity = new NetworkStatus();
    /**
     * Counts sends since the last resetUnackedCount; at 4, sendPacket2 reconnects instead of
     * sending.
     */
    private static int unackedCount = 0;
    /**
     * Host of the last successful login. The next attempt skips it when more than one host
     * resolves, so reconnects move to another server.
     */
    private static SRV lastHost = null;

    // Ping fail listener
    private PingFailedListener pingListener = new PingFailedListener() {
        @Override
        public void pingFailed() {
            DebugLog.error(LOG_TAG, "PingManager reported failed ping, calling maybeStartReconnect()");
            // Status is set before scheduling, so listeners see the loss even when a reconnect
            // thread is already running and the request is ignored.
            status.setStatus(ConnectionStatus.STATUS_NO_INTERNET);
            scheduleReconnect();
        }
    };

    // Connection listener
    private ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void connectionClosed() {
            DebugLog.error(LOG_TAG, "Connection closed");
            scheduleReconnect();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            String error = e.getMessage();
            DebugLog.error(LOG_TAG, "Connection closed due to an exception: " + error);
            // A conflict stream error with this text means the server replaced this session with
            // another one on the same account. The flag set here turns the scheduleReconnect below
            // into a no-op, so the two sessions do not keep taking the account from each other.
            if (error != null && error.startsWith("conflict") && error.contains("Replaced by new connection")) {
                DebugLog.error(LOG_TAG, "detectado pirata..................................");
                duplicateConnection = true;
                status.setStatus(ConnectionStatus.STATUS_DISCONNECTED);
                TDActivity.setPrintEnabled(true);
            }
            scheduleReconnect();
        }
    };

    // Packet listener
    private StanzaListener packetListener = new StanzaListener() {

        @Override
        public void processStanza(Stanza packet) {
            handlePacket(packet);
        }

    };

    // Packet filter
    private StanzaFilter packetFilter = MessageTypeFilter.CHAT;

    // Connection status changed listener
    private ConnectionStatusListener statusListener = new ConnectionStatusListener() {

        @Override
        public void onStatusChanged(ConnectionStatus status) {
            DebugLog.debug(LOG_TAG, "Estat:" + ConnectionStatus.getStatusName(status.getStatus()));
            if (messageListener != null)
                messageListener.onStatusChanged(status);
        }
    };

    /**
     * Last network state acted on in the Huawei branch, used to drop repeated "connected" events.
     */
    private int networkStateCode = ConnectionStatus.STATUS_NO_INTERNET;

    // Listener of connection with network
    private NetworkStateListener networkListener = new NetworkStateListener() {

        @Override
        public void onStateChanged(Boolean connected) {
            // On Huawei devices a reconnect is scheduled only on the transition to connected.
            // Other devices reconnect on every connected event.
            if (TDActivity.deviceManufacturer.toLowerCase().contains("huawei")) {
                if (connected) {
                    if (networkStateCode != ConnectionStatus.STATUS_NETWORK) {
                        status.setStatus(ConnectionStatus.STATUS_NETWORK);
                        scheduleReconnect();
                        networkStateCode = ConnectionStatus.STATUS_NETWORK;
                    }
                } else {
                    status.setStatus(ConnectionStatus.STATUS_NO_INTERNET);
                    networkStateCode = ConnectionStatus.STATUS_NO_INTERNET;
                }
            } else {
                if (connected) {
                    status.setStatus(ConnectionStatus.STATUS_NETWORK);
                    scheduleReconnect();
                } else {
                    status.setStatus(ConnectionStatus.STATUS_NO_INTERNET);
                }
            }
        }
    };

    /**
     * Private constructor
     * @param context
     */
    private XmppConnectionManager(Context context) {
        NetworkStatus.init(context);
        status.setListener(statusListener);
        connectivity.setListener(networkListener);
    }

    /**
     * Initialize the singleton instance
     * @param context
     * @return
     */
    public static XmppConnectionManager getInstance(Context context) {
        // The first caller's context initialises NetworkStatus; later calls
        // return the existing instance and ignore their context.
        if (instance==null) {
            instance = new XmppConnectionManager(context);
        }
        return instance;
    }

    /**
     * Relay the message to any listener
     * @param from
     * @param message
     */
    private void notifyMessage(CharSequence from, byte[] message) {
        if (messageListener != null) {
            messageListener.onMessageReceived(message);
        }
    }

    /**
     * Handle a Packet received by the connection
     * @param packet
     */
    private void handlePacket(Stanza packet) {
        byte[] data;

        // The cast holds because packetListener is registered with packetFilter, which passes only
        // chat messages.
        Message message = (Message) packet;
        // Packets without a body are dropped. Otherwise the content is Base64-decoded before
        // relaying, mirroring the encoding in sendPacket2.
        if (message.getBody() != null) {
            data = android.util.Base64.decode(message.getBody(), Base64.DEFAULT);
            notifyMessage(packet.getFrom(), data);
        }
    }

    /**
     * Indicate that a duplicated connection has been detected to avoid,
     * a new reconnection. Synchronous method
     * @param value
     */
    public static void setDuplicateConnection(boolean value) {
        duplicateConnection = value;
    }

    /**
     * Connect to the XmppServer and log in with the given credentials
     * @param username XmppServer cient username
     * @param password XmppServer cient password
     */
    private boolean login(final String username, final String password) {
        // Returns false if either stage fails; any other exception is logged and also gives false.
        boolean res = false;

        DebugLog.debug(LOG_TAG, "Trying to connect to new connection... usr=" + username);
        try {
            // CONNECTEM
            try {
                // Establim la connexio:
                connection.connect();
            } catch (XMPPException e) {
                DebugLog.error(LOG_TAG, "Error al connectar: " + e.getMessage());
                return res;
            }

            // The connection listener is added after the first step succeeds and before the
            // credentials are sent, so events from here on lead to scheduleReconnect.
            connection.addConnectionListener(connectionListener);
            // loguejem
            try {

                // Loguejem, with Smack 3's default resource: a second login on the same account
                // replaces this session, which the conflict check above detects.
                connection.login(username, password, Resourcepart.fromOrThrowUnchecked("Smack"));

            } catch (XMPPException e) {
                DebugLog.error(LOG_TAG, "Error en el login: " + e.getMessage());
                connection.disconnect();
                return res;
            }

            // Ping checks start only after a successful login, one every 60 seconds; a failed ping
            // goes to pingListener.
            pingManager = PingManager.getInstanceFor(connection);
            pingManager.registerPingFailedListener(pingListener);
            pingManager.setPingInterval(PING_INTERVAL_SECONDS);

            // Incoming chat packets reach handlePacket only once the session is fully set up.
            connection.addStanzaListener(packetListener, packetFilter);

            res = true;

        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "connectar Exception: " + e.getMessage());
        }
        return res;
    }

    /**
     * Reset the number of unacknowledged XMPP messages.
     */
    public static void resetUnackedCount() {
        unackedCount = 0;
    }

    /**
     * Get the current value of the duplicate connection flag. Synchronous
     * method
     *
     * @return
     */
    public static boolean isDuplicateConnection() {
        return duplicateConnection;
    }

    /**
     * Create a new connection asynchronously
     */
    private void scheduleReconnect() {
        // Check reconnection flag
        synchronized (XmppConnectionManager.class) {
            if (establishing || duplicateConnection)
                return;

            // The flag stays true until the retry loop below exits, which blocks concurrent reconnect
            // threads from this method.
            establishing = true;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Retries until connected or the device reports no network. Each failed host
                // already costs a 5-second sleep per pass.
                do
                    establishConnection();
                while (status.getStatus() != ConnectionStatus.STATUS_CONNECTED && NetworkStatus.isConnected());
                establishing = false;
            }
        }, "establishConnection").start();
    }

    /**
     * Create a new connection
     */
    private void establishConnection() {

        // Cleanup comes first and returns early when status is already disconnected, disconnecting
        // or connecting.
        cleanupConnection2();
        if (duplicateConnection) {
            return;
        }

        // Nothing is attempted while the service has connections turned off; status stays as
        // cleanup left it.
        if (!BravoService.isXmppEnabled()) {
            return;
        }
        DebugLog.debug(LOG_TAG, "Trying to establish new connection.");

        status.setStatus(ConnectionStatus.STATUS_CONNECTING);

        // Get the list of XmppServer hosts available
        boolean res = false;

        List<SRV> hostList = null;

        try {
            // Resolution errors are only logged. A null list leaves res false, so status ends as
            // disconnected.
            hostList = DnsSrvResolver.resolveClientHosts(TDActivity.getXmppHost());
            DebugLog.debug(LOG_TAG, "resolveXMPPDomain hostList.size=" + hostList.size());
        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "resolveXMPPDomain excepcion: " + e.getMessage());
        }

        if (hostList != null) {
            for (SRV host : hostList) {
                DebugLog.debug(LOG_TAG, host.toString());
            }
        }

        String usrname = "";
        String passwd = "";

        if (hostList != null) {
            // Iterate over the list of hosts, and try the same username/password against each one
            for (SRV host : hostList) {
                // The previous host is skipped only when there is an alternative, so a single-host
                // setup still reconnects to it.
                if (lastHost != null && hostList.size() > 1 && lastHost.equals(host)) {
                    DebugLog.debug(LOG_TAG, "Skipping to create new connection to " + host);
                    continue;
                }

                DebugLog.debug(LOG_TAG, "Trying to create new connection to " + host);

                XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
                        .setPort(host.port)
                        .setXmppDomain(JidCreate.domainBareFromOrThrowUnchecked(TDActivity.getXmppHost()));

                config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                config.setCompressionEnabled(true);
                SmackConfiguration.setDefaultReplyTimeout(10*1000);

                try {
                    // The host name is resolved by the platform, as a plain socket to it would.
                    connection = new XMPPTCPConnection(config.setHostAddress(InetAddress.getByName(host.target.ace)).build());
                } catch (Exception e) {
                    DebugLog.error(LOG_TAG, "new XMPPConnection() Exception: " + e.getMessage());
                    sleepBeforeRetry();
                    continue;
                }

                usrname = TDActivity.getPrimaryText();
                passwd = TDActivity.getSecondaryText();

                // With null or empty credentials no login is tried, but the 5-second sleep still
                // runs for each host.
                if (usrname != null && passwd != null && usrname.length() > 0 && passwd.length() > 0) {
                    res = login(usrname, passwd);
                    if (res) {
                        // Remember this host so we try to connect to a different host next time
                        lastHost = host;
                        break;
                    } else {
                        // Forget about the last host
                        lastHost = null;
                    }
                }
                // Reached only after a failed or skipped attempt; a successful login breaks out
                // first.
                sleepBeforeRetry();
            }
        }

        if (res) {
            TDActivity.setXmppCredentialsChanged(false);
            status.setStatus(ConnectionStatus.STATUS_CONNECTED);
        } else {
            status.setStatus(ConnectionStatus.STATUS_DISCONNECTED);
        }
    }

    /**
     * Sleep without throwing exceptions
     */
    private void sleepBeforeRetry() {
        DebugLog.debug(LOG_TAG, "miSleep");
        try {
            SystemClock.sleep(5*1000);
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Close the XmppServer connection, waiting a limited time for the disconnection
     */
    private synchronized void cleanupConnection2() {
        // These early returns keep a reconnect in progress from being torn down. Only the other
        // states go on to close the connection.
        if (status.getStatus() == ConnectionStatus.STATUS_DISCONNECTED)
            return;

        if (status.getStatus() == ConnectionStatus.STATUS_DISCONNECTING)
            return;

        if (status.getStatus() == ConnectionStatus.STATUS_CONNECTING)
            return;

        DebugLog.debug(LOG_TAG, "cleanupConnection()");
        status.setStatus(ConnectionStatus.STATUS_DISCONNECTING);

        if (connection != null) {
            try {
                // Close the XMPP connection in a separate thread in order to, not block the caller thread for too long,
                // in case the disconnection gets stalled
                connection.removeStanzaListener(packetListener);
                if (connectionListener != null) {
                    connection.removeConnectionListener(connectionListener);
                }

                if (connection.isConnected()) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                                DebugLog.error(LOG_TAG, "connectionXMPP.disconnect() Exception: " + e.getMessage());
                            }
                        }
                    }, "xmpp-disconnector");
                    // Daemon, so a stalled close cannot keep the process alive after the wait
                    // below gives up.
                    thread.setDaemon(true);
                    thread.start();

                    // Wait a little for the disconnection to be performed.
                    try {
                        // After the 3000 ms timeout the close may still be running; the object is
                        // left in place until establishConnection replaces it.
                        thread.join(DISCONNECT_TIMEOUT_MS);
                    }
                    catch (InterruptedException e) {
                        // interrupted while waiting: drop the connection objects
                        connection = null; // indicate that will create a new connection object
                        pingManager = null;
                    }
                }

            } catch (Exception e) {
                DebugLog.error(LOG_TAG, "connectionXMPP.disconnect() Exception: " + e.getMessage());
            }
        }

        // Status ends as disconnected even if the close is still running or threw.
        status.setStatus(ConnectionStatus.STATUS_DISCONNECTED);
    }

    /**
     * Increment unacknowledged XMPP txs
     */
    private static synchronized void incrementUnackedCount() {
        unackedCount++;
    }

    /**
     * Current number of unacknowledged transmissions
     *
     * @return
     */
    private static int getUnackedCount() {
        return unackedCount;
    }

    /**
     * Try to establish a new connection in case the current one is not
     * connected.
     */
    public void ensureConnected() {
        // Check current XMPP connection status and, if it is not connected, reconnect
        if(status.getStatus() != ConnectionStatus.STATUS_CONNECTED){
            scheduleReconnect();
        }
    }

    /**
     * Allows external classes to be notified when new messages are received
     * @param listener
     */
    public void setMessageListener(XmppMessageListener listener) {
        messageListener = listener;
    }

    /**
     * Send a packet through the XMPP connection
     *
     * @param to
     * @param data
     * @param frameNumber
     */
    public void sendPacket2(final String to, final byte[] data,  final long frameNumber) {

        // Every call starts its own thread, so sends are not ordered relative to each other.
        // Failures reach the caller only through setNackedFrameNumber.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (status.getStatus() == ConnectionStatus.STATUS_CONNECTED &&
                            connection.isAuthenticated()) {
                        // While an alarm is active the frame is not sent: the connection is
                        // rebuilt and the frame is reported as nacked.
                        if (TDActivity.isAlarmActive()) {
                            scheduleReconnect();
                            TransmissionManager.setNackedFrameNumber(frameNumber);
                        } else {
                            // After four sends with no resetUnackedCount in between, the fifth
                            // call reconnects and reports its frame as nacked instead of sending
                            // it.
                            if (getUnackedCount() >= 4) {
                                DebugLog.error(LOG_TAG, "More than 4 txs without ack -> establishNewConnection");
                                resetUnackedCount();
                                scheduleReconnect();
                                TransmissionManager.setNackedFrameNumber(frameNumber);
                            }
                            else {
                                // Base64.DEFAULT inserts line breaks; the receiving side decodes
                                // with the same flag, which accepts them.
                                String encodedData = new String(android.util.Base64.encode(data, Base64.DEFAULT));

                                // Prepare message
                                Message message = new Message(JidCreate.from(to), Message.Type.chat);
                                message.setBody(encodedData);

                                // Increment unacknowledged TX counter
                                incrementUnackedCount();

                                // Enviem:
                                connection.sendStanza(message);
                            }
                        }
                    } else {
                        // Avoids starting another reconnect while one is connecting. The frame is
                        // reported as nacked either way.
                        if (status.getStatus() != ConnectionStatus.STATUS_CONNECTING) {
                            scheduleReconnect();
                        }
                        TransmissionManager.setNackedFrameNumber(frameNumber);
                    }

                } catch (Exception e) {
                    DebugLog.error(LOG_TAG, "sendPacket() Exception: " + e.getMessage());
                }
            }
        }, "establishConnection").start();
    }

    /**
     * Releases the Smack Android resources. Smack 4 holds none (SmackAndroid and its network
     * receiver are gone), so nothing is left to release; the XMPP connection is not closed here.
     */
    public void stop() {
    }
}
