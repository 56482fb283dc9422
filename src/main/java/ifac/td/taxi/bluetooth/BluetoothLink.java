/*
 * Drives the Bluetooth serial link between the phone and a taximeter. It finds and connects to the
 * device at btAddress, polls the meter on each onTick call, parses the replies and pushes state
 * changes into BravoService and TDActivity. TX36N devices, chosen by name in startBluetooth, use
 * STX/length/checksum/ETX frames written by sendFrameTx36 and read by readInputLoop; all others go
 * through comLink and arrive in onBytes. onPacket is the single send entry: while disconnected it
 * opens an RFCOMM socket on a background thread instead of sending, and a successful connect sets
 * state 2 and starts the reader. Link state sits in static fields shared by the tick, reader,
 * connect and print threads, and timeouts, retries and polling are all counted in onTick calls.
 */
package ifac.td.taxi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.cybevel.config.ZonesConfig;
import com.cybevel.security.DeviceKey;
import com.cybevel.security.KeyProvider;
import com.td.taxi.BluetoothProtocol;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.FileHelper;
import com.td.taxi.GpsController;
import com.td.taxi.LocationProvider;
import com.td.taxi.Macrozona;
import com.td.taxi.MeterConfig;
import com.td.taxi.ProtocolListener;
import com.td.taxi.Zona;

import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.event.meter.TotalizersEvent;
import ifac.td.taxi.statistic.codes.Codes;
import ifac.td.taxi.prefs.AndroidVersion;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.activity.TDActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Class for BluetoothLink link tax <-> mobile
 */
public class BluetoothLink implements ProtocolListener {
	public static final int OPT_X = 0;
	public static final int OPT_Y = 1;
	public static final int OPT_Z = 2;
	public static final int OPT_AA = 3;
	public static final int OPT_AB = 4;
	public static final int OPT_AC = 5;

	public static final int OPT_B = 0;
	public static final int OPT_C = 1;
	public static final int OPT_D = 2;
	public static final int OPT_E = 3;
	public static final int OPT_F = 4;

	/**
	 * Values of txStatusCode as set by setTxStatus: meter states 31 and 50 map to OFF, the free
	 * states to FREE, 20 and 30 to BUSY, 41 to FREE_ALT, and anything else to ERROR.
	 */
	public static final int TX_CODE_ERROR = 0;
	public static final int TX_CODE_OFF = 1;
	public static final int TX_CODE_FREE = 2;
	public static final int TX_CODE_BUSY = 3;
	public static final int TX_CODE_FREE_ALT = 4;

	public static final int OPT_I = 0;
	public static final int OPT_J = 1;
	public static final int OPT_K = 2;
	public static final int OPT_L = 3;
	public static final int OPT_M = 4;

	// TX36 frame types
	public static final byte TX36_STATE = 65;
	/**
	 * Byte 1 of a TX36 frame. ASK_STATE and ASK_STATE_OLD are sent with no data by askTxShowState
	 * and askTxStatus2, and ASK_SERVICE by requestRetry. STATE, STATE_ALT, PRINTER and SERVICE are
	 * received in parseTx36Frame. The phone answers each of those with ACK, and answers a type it
	 * does not know with UKN.
	 */
	public static final byte TX36_ASK_STATE = 73;
	public static final byte TX36_STATE_ALT = 74;
	public static final byte TX36_ASK_STATE_OLD = 72;
	public static final byte TX36_PRINTER = 70;
	public static final byte TX36_ASK_SERVICE = 68;
	public static final byte TX36_SERVICE = 75;
	public static final byte TX36_ACK = 90;
	public static final byte TX36_UKN = 89;

	/**
	 * Used as hwVersion when the module's version text has no hardware part; it also picks which
	 * BT40 firmware image startFirmwareUpdate loads.
	 */
	public static final String DEFAULT_VERSION = "1.00";
	/**
	 * LEDS_POSSIBLES and LEDS_PATTERN are parallel arrays of 27 entries each. parseLedTariff
	 * replaces a byte equal to LEDS_PATTERN[n] with LEDS_POSSIBLES[n], so the order of both arrays
	 * must stay in step.
	 */
	public static final byte[] LEDS_POSSIBLES = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F', 'H', 'J', 'L', 'M', 'P', 'R', 'T', 'U', 'Y', ' ', 'N'
	};
	/**
	 * A byte that matches no pattern is left as it is. Because Java bytes are signed, an unmatched
	 * value with the top bit set is below ' ' and later becomes a space.
	 */
	public static final byte[] LEDS_PATTERN = {
			(byte) 0xBF, (byte) 0x86, (byte) 0xDB, (byte) 0xCF, (byte) 0xE6, (byte) 0xED,
			(byte) 0xFD, (byte) 0x87, (byte) 0xFF, (byte) 0xEF, (byte) 0xF7, (byte) 0xFC, (byte) 0xB9, (byte) 0xDE, (byte) 0xF9, (byte) 0xF1,
			(byte) 0xF6, (byte) 0x9E, (byte) 0xB8, (byte) 0xB7, (byte) 0xF3, (byte) 0xD0, (byte) 0xF8, (byte) 0xBE, (byte) 0xEE, (byte) 0x80, (byte) 0xD4
	};
	private static final String TAG = "bt_ifac";
	/**
	 * Marker texts searched for inside the module's 'v' reply in onBytes to decide whether its
	 * firmware is accepted.
	 */
	private static final String VERSION_3_26 = "V 3.26";
	private static final String VERSION_2_30 = "V 2.30";
	private static final String VERSION_2_27 = "V 2.27";
	/**
	 * CONNECT_TIMEOUT is the number of ticks state 1 may last before onTick falls back to 0.
	 * CONNECT_GUARD caps connectAttempts, which each connect try resets to 0. On recent Android,
	 * onPacket starts no new connect until that counter climbs back to 30.
	 */
	private static final int CONNECT_TIMEOUT = 25;
	private static final int CONNECT_GUARD = 30;
	/**
	 * LED_BUFFER_SIZE is the number of bytes parseLedTariff copies out of a tariff frame.
	 * FLASH_CHUNK_SIZE is the number of firmware bytes in each 'G' packet. Pages FIRST_FLASH_PAGE
	 * to MAX_FLASH_PAGE bound what may be erased.
	 */
	private static final int LED_BUFFER_SIZE = 64;
	private static final int FLASH_CHUNK_SIZE = 496;
	private static final int FIRST_FLASH_PAGE = 4;
	private static final int MAX_FLASH_PAGE = 254;
	/**
	 * Ticks allowed for each programming reply before onTick reports a timeout; an erase gets 15
	 * instead.
	 */
	private static final int PGM_TIMEOUT = 5;
	/**
	 * Print pool size, maximum bytes per ticket chunk, and the pause between chunks used by
	 * sendTicket.
	 */
	private static final int PRINT_THREADS = 16;
	private static final int PRINT_CHUNK = 100;
	private static final int PRINT_DELAY_MS = 600;

	/**
	 * Set by each constructor call and read by the static helpers, so with several links the last
	 * one constructed receives all static notifications.
	 */
	private static BravoService service = null;
	/**
	 * Counts onTick calls and wraps to 0 at 10000; the polling schedule tests it modulo 2 and 10,
	 * and startBluetooth sets it to 25.
	 */
	private static int tickCount = 0;
	public static boolean isTl = false;
	public static boolean isBt40 = false;
	public static String hwVersion = DEFAULT_VERSION;
	private static boolean versionOk = true;
	private static boolean isTxd30 = false;
	private static boolean isTc60 = false;
	private static boolean isTxd70 = false;
	private static boolean tx36n = false;
	private static boolean localPrinter = false;
	public static String tariffLeds = null;
	private static int programTimeout = 0;
	/**
	 * 0 disconnected, 1 connecting, 2 connected, 4 programming the module. It is volatile because
	 * the tick, reader, connect and print threads all read or write it.
	 */
	public static volatile int btState = 0;
	public static boolean extraFlag = false;
	public static String btAddress = "";
	/**
	 * Last meter state number. It starts at 0xFF so that the first state received always counts as
	 * a change.
	 */
	private static int txState = 0xFF;
	private static boolean btEnabledByApp = false;
	/**
	 * Cleared by stopBluetooth, which ends both reader loops. startBluetooth sets it only once the
	 * adapter is enabled.
	 */
	static AtomicBoolean btStarted = new AtomicBoolean(false);
	/**
	 * Set when comLink's reader reports a failure. While it is set, onPacket neither connects nor
	 * sends, until onTick sees an enabled adapter and clears it.
	 */
	static boolean btBusy = false;
	private static volatile int connectAttempts = CONNECT_GUARD;
	public static String externalBtVersion = "";
	public static String taximeterVersion = "";
	private static boolean counterReceived = false;
	private static boolean counterMoving = false;
	private static int txCount = 0;
	private static int sensorsMask = 0;
	private static int sensors2Mask = 0;
	private static boolean keyContact = false;
	private static boolean keyDetected = false;
	private static boolean keyOn = false;
	private static boolean emergencyReceived = false;
	private static boolean emergencyPressed = false;
	private static boolean emergencyOn = false;
	private static int pisonCount = 0;
	private static boolean alarmAlwaysOn = false;
	private static boolean agpsDone = false;
	private static boolean stopReconnect = false;
	private static boolean agpsRunning = false;
	private static int retryCount = 0;
	/**
	 * Ticks that must pass before enableAdapter may try again; each attempt sets it to 5.
	 */
	private static int retryDelay = 0;
	/**
	 * Ticks without incoming data. The readers, onBytes and a successful connect reset it, and
	 * above 45 onTick drops the link.
	 */
	private static int idleTicks = 0;
	private static int totalHm = 0;
	private static int totalHmBusy = 0;
	private static boolean noProtocol = false;
	private static boolean lightOn = true;
	private static boolean keyState = false;
	/**
	 * FIFO of tickets waiting while another one prints. It is created lazily by queueTicket and
	 * drained from onTick and from the printer 'O' reply.
	 */
	private static ArrayList<String> pendingTickets = null;
	/**
	 * Sent on command 53 before and after the body of each ticket in sendTicket.
	 */
	private static final byte[] ticketHeader = {(byte) 0x0F, (byte) 0x00};
	private static final byte[] ticketFooter = {(byte) 0x0E};
	/**
	 * Consecutive status requests left unanswered. A connect sets it to 5, so the link shows as
	 * not responding until the first answer resets it to 0.
	 */
	private static int txMissCount = 0;
	private static int versionMissCount = 0;
	/**
	 * Record of the last state and flag given to setBtState; nothing else in this class reads
	 * them.
	 */
	static int lastState = 4;
	static boolean lastStateFlag = false;
	/**
	 * Set by askBtTotalizers and cleared when the :K02 reply arrives. While it is set, each text
	 * state frame with no service pending asks for totalizers again.
	 */
	private static AtomicBoolean totalizersRequested = new AtomicBoolean(false);
	private static boolean lastLightState = false;
	/**
	 * Size of both TX36 read buffers and so the longest frame kept; bytes beyond it are dropped.
	 */
	private static int bufferSize = 512;

	public int flashOffset;
	private BluetoothDevice remoteDevice;
	private int flashAddress;
	/**
	 * The TX36 loop compares itself with this field and ends once restartReader has replaced it.
	 */
	private volatile Thread readerThread;
	public TaximeterData taximeterData;
	/**
	 * Serialises writes to outputStream between the tick thread, the print pool and the TX36
	 * sender.
	 */
	final Object lock = new Object();
	private BluetoothProtocol comLink;
	/**
	 * Set when a text state frame arrives before any tariff LEDs. The next odd tick then asks :K91
	 * once and clears it.
	 */
	private boolean statusPending;
	private byte[] ledBuffer;
	public boolean apiListening;
	public InputStream inputStream;
	public OutputStream outputStream;
	private BluetoothSocket btSocket;
	private char statusChar;
	private int txStatusCode;
	private int lastTxStatusCode;
	/**
	 * Ticks spent in state 1. onTick counts it, and the failed-connect wait in onPacket watches
	 * it.
	 */
	private volatile int connectWait;
	/**
	 * Non-zero while a service record is awaited. In the text protocol a busy-to-free change sets
	 * it to 4, and each state frame adds one; :K71 is asked whenever it is a multiple of 5. So the
	 * ask comes at once (4 then 5) and then every fifth frame (10, 15 and so on) until case 71
	 * clears it.
	 */
	private int pendingService;
	/**
	 * Ticks left before pollTx36 repeats a TX36 service request; requestRetry sets it to 3.
	 */
	private int requestRetries;
	/**
	 * When true, the next connected tick of a protocol device sends the light state and clears it.
	 */
	private boolean firstInit;
	private BroadcastReceiver discoveryReceiver;
	private boolean receiverRegistered;
	/**
	 * 0 until the wanted device is seen; after that onTick counts it up every tick.
	 */
	private int deviceFound;
	/**
	 * 0 when no search runs; otherwise the ticks the current search has lasted. After 15 ticks
	 * without a match the search is restarted.
	 */
	private volatile int discoveryTicks;
	BluetoothAdapter adapter;
	private boolean connectedFlag;
	public GpsController agpsHelper;
	/**
	 * Set for TC60 and TXD70 meters after their identity is sent and cleared by their 'S' reply.
	 * While it is set, the tick asks for the version instead of printing.
	 */
	private boolean waitingTicketAck;
	private boolean printing;
	private ExecutorService printExecutor;
	Thread connectThread;
	private InputStream firmwareStream;
	/**
	 * 4 after the update starts, 3 while erasing, 2 while writing pages, 5 when the image is done,
	 * and 0 after an error reply. onTick ends programming mode on 5.
	 */
	public int firmwareState;
	private int firmwareSize;
	/**
	 * Number of 2048-byte sectors the image needs, rounded up by one, which sets the last page to
	 * erase.
	 */
	private int firmwareSectors;
	/**
	 * Tail of a TX36 ticket that did not fit in one packet. It is sent when the printer next
	 * reports status '2', and while it waits pollTx36 uses the old-style state request.
	 */
	private String overflowText;
	private final ifac.td.taxi.view.map.MapController mapController;

	/**
	 * Builds the link in a disconnected state with the print pool ready. taximeterData stays null
	 * until createTaximeterData is called, and both frame parsers need it.
	 */
	public BluetoothLink(BravoService parentActivity, LocationProvider locationProvider) {
		comLink = new BluetoothProtocol(this);
		statusPending = false;
		this.ledBuffer = null;
		apiListening = false;
		this.inputStream = null;
		this.outputStream = null;
		btSocket = null;
		statusChar = ' ';
		txStatusCode = 0;
		lastTxStatusCode = 0;
		connectWait = 0;
		pendingService = 0;
		requestRetries = 0;
		firstInit = true;
		discoveryReceiver = null;
		receiverRegistered = false;
		deviceFound = 0;
		discoveryTicks = 0;
		adapter = null;
		connectedFlag = false;
		agpsHelper = null;
		waitingTicketAck = false;
		printing = false;
		printExecutor = Executors.newFixedThreadPool(PRINT_THREADS);
		connectThread = null;
		firmwareStream = null;
		firmwareState = 0;
		firmwareSize = 0;
		firmwareSectors = 0;
		overflowText = "";
		// Stored statically, so static helpers such as sendToActivity report to this service.
		service = parentActivity;
		agpsHelper = new GpsController(this, locationProvider);
		mapController = new ifac.td.taxi.view.map.MapController();
	}

	public static boolean isAlarmAlwaysOn() {
		return alarmAlwaysOn;
	}

	public static boolean isBtEnabledByApp() {
		return btEnabledByApp;
	}

	public static int getTotalHm() {
		return totalHm;
	}

	public static int getTotalHmBusy() {
		return totalHmBusy;
	}

	/**
	 * Returns the stored no-protocol flag only while TDActivity.isFirstRun() is true; at any other
	 * time it is false, even after setNoProtocol(true).
	 */
	public static boolean isNoProtocol() {
		return TDActivity.isFirstRun() ? noProtocol : false;
	}

	public static boolean isLightOn() {
		return lightOn;
	}

	public static boolean isKeyState() {
		return keyState;
	}

	public static boolean isTx36n() {
		return tx36n;
	}

	public static boolean isConnected2() {
		return btState == 2; // BT_CONNECTED
	}

	public static boolean isBtProtocolDevice() {
		return isTl || isBt40 || isTxd70Flag();
	}

	public static boolean isStopReconnect() {
		return stopReconnect;
	}

	/**
	 * Raw counter of the last service record read from the meter.
	 */
	public static long getDuration() {
		// Goes through service.eventSink, so it returns 0 when either is unset. counterLong is
		// only filled by parseService; TX36 service records reset it to 0.
		return (service != null && service.eventSink != null) ? service.eventSink.taximeterData.counterLong : 0L;
	}

	/**
	 * TX36 links use the framed reader, others the protocol reader. Both loops end on btStarted or
	 * the state, and the framed reader also once another reader replaces it; none ends on
	 * interruption.
	 */
	private void restartReader() {
		if (readerThread != null) {
			readerThread.interrupt();
		}
		// tx36n is read when the thread starts, so it must be set before the connect that calls
		// this, as startBluetooth does.
		readerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (tx36n) {
					readInputLoop();
				} else {
					runConnectionLoop();
				}
			}
		});
		readerThread.start();
	}

	private void stopDiscovery() {
		// Both steps are guarded, so a repeated call neither cancels twice nor unregisters a
		// receiver that is not registered.
		if (adapter != null && adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		if (receiverRegistered) {
			if (discoveryReceiver != null && service != null) {
				service.unregisterReceiver(discoveryReceiver);
			}
			receiverRegistered = false;
		}
	}

	/**
	 * Takes from the head, so tickets print in the order queued; it returns null when the queue is
	 * empty or not yet created.
	 */
	private String nextQueuedTicket() {
		if (isTicketQueueEmpty()) {
			return null;
		}
		String next = pendingTickets.get(0);
		pendingTickets.remove(0);
		return next;
	}

	private boolean isTicketQueueEmpty() {
		return pendingTickets == null || pendingTickets.size() == 0;
	}

	/**
	 * Reader for links other than TX36. While connected or programming it lets comLink read every
	 * 200 ms. A true result from readBluetooth2 drops the link if it is still up and sets btBusy,
	 * which holds off reconnects until onTick clears it. State 1 waits 2 s per pass, and state 0
	 * ends the loop, so each connect must start a new reader.
	 */
	private void runConnectionLoop() {
		while (btStarted.get()) {
			if (btState == 2 || btState == 4) {
				if (comLink.readBluetooth2(inputStream)) {
					if (btState == 2 || btState == 4) {
						disconnectBt();
					}
					btBusy = true;
				}
				delay(200);
			} else if (btState == 0) {
				break;
			} else {
				delay(2000);
			}
		}
	}

	private void disconnectBt() {
		// The state is set to 0 before the socket closes. The error message appears only while
		// Bluetooth is meant to run, so stopBluetooth stays silent.
		setBtState(0, false);
		notifyServiceUpdate();
		if (btStarted.get()) {
			DebugLog.debug(TAG, "disconnectBT() Bluetooth: ERROR");
			showMessage("Bluetooth: ERROR");
		}
		// Frame 11 tells the activity the current meter state text after the drop.
		sendFrameToActivity2(11, txStateText(txState));
		closeSocket();
	}

	//
	// Send firmware data to the Bluetooth module
	//
	private void programFlashPage() {
		// Each call sends one 'G' packet: the letter, the 8 hex digits of flashAddress, then up to
		// 496 image bytes; offset and address then advance by the bytes read. onBytes calls it
		// again on each 'E' or 'G' reply ending in 'O'. For example, a full first chunk sends 505
		// bytes and moves the address on by 496.
		DebugLog.debug(TAG, "ProgFlash() Addr=" + Integer.toHexString(flashAddress));
		// Every page restarts the 5-tick reply timeout counted down in onTick.
		programTimeout = PGM_TIMEOUT;
		byte[] txFrame = new byte[9];
		txFrame[0] = 'G';
		writeHexAddress(flashAddress, txFrame);
		int i;
		byte[] byteBuffer = new byte[FLASH_CHUNK_SIZE];
		int nbRead = -1;
		try {
			nbRead = firmwareStream.read(byteBuffer, 0, FLASH_CHUNK_SIZE);
		} catch (java.io.IOException e) {
		}
		// End of the image, or a failed read that leaves nbRead at -1. The module is sent 'R',
		// state 5 is set and the stream is closed, so the next tick reports OK and closes the
		// socket.
		if (nbRead < 0) {
			byte[] sendData = new byte[1];
			sendData[0] = 'R';
			onPacket((byte) 0x34, sendData, 1);        // reset
			firmwareState = 5;
			try {
				firmwareStream.close();
			} catch (java.io.IOException e) {
			}
		} else {
			byte[] sendData = new byte[nbRead + 9];
			for (i = 0; i < 9; i++) {
				sendData[i] = txFrame[i];
			}
			for (i = 0; i < nbRead; i++) {
				sendData[i + 9] = byteBuffer[i];
			}
			firmwareState = 2;
			onPacket((byte) 0x34, sendData, nbRead + 9);
			flashOffset += nbRead;
			flashAddress += nbRead;
		}
	}

	//
	// Totalizadores de Bluetooth
	private static boolean isTotalizersRequested() {
		return totalizersRequested.get();
	}

	private static void resetTotalizersRequest() {
		totalizersRequested.set(false);
	}

	private void askTxTotalizers() {
		DebugLog.debug(TAG, "askForTxTotalizers");
		// Text requests are a ':K' line of two digits sent on command 0x36; parseFrame handles the
		// matching reply code 02.
		final byte[] request = ":K02\n".getBytes();
		onPacket((byte) 0x36, request, 0); // TX_FRAME
	}

	private void askTaximeterVersion() {
		DebugLog.debug(TAG, "askForTaximeterVersion");
		final byte[] request = ":K62\n".getBytes();
		onPacket((byte) 0x36, request, 0); // TX_FRAME
	}

	private void askTxCounters() {
		final byte[] request = ":K11\n".getBytes();
		onPacket((byte) 0x36, request, 0); // TX_FRAME
	}

	/**
	 * Builds a 32-bit value from hex characters at fixed offsets, swapping each character pair.
	 * Chars 92, 91, 94 and 93 give nibbles 16^3 down to 16^0, and chars 100, 99, 102 and 101 give
	 * 16^7 down to 16^4. Letters lose 7 before masking, so 'A' becomes 10, and a missing character
	 * counts as 0. For example "1234" at 91 and "5678" at 99 give the hex value 65872143.
	 */
	private long parseRawCounter(StringBuilder buffer) {
		long result = 0;
		long scale = 4096;
		int i, j;

		for (i = 0; i < 4; i += 2) {
			j = 2;
			while (j > 0) {
				j--;
				result |= ((byte) (((buffer.length() > 91 + j + i) ? ((byte) (buffer.charAt(91 + j + i) > '9' ? buffer.charAt(91 + j + i) - 7 : buffer.charAt(91 + j + i))) : (byte) 0) & 0x0F)) * scale;
				scale /= 16;
			}
		}

		scale = 268435456;
		for (i = 0; i < 4; i += 2) {
			j = 2;
			while (j > 0) {
				j--;
				result |= ((byte) (((buffer.length() > 99 + j + i) ? ((byte) (buffer.charAt(99 + j + i) > '9' ? buffer.charAt(99 + j + i) - 7 : buffer.charAt(99 + j + i))) : (byte) 0) & 0x0F)) * scale;
				scale /= 16;
			}
		}

		return result;
	}

	/**
	 * Returns "" instead of throwing. Bad start indices are logged, and an end past the string is
	 * caught. For example ("v1.0", 1, 3) gives "1." and ("ab", 1, 5) gives "".
	 */
	private static String safeSubstring(String buf, int idx0, int idx1) {
		String local = "";

		if (idx0 < 0 || idx0 > idx1 || idx0 > buf.length()) {
			DebugLog.error(TAG, "miSubstring() ERROR start=" + idx0 + " end=" + idx1 + " buf.length()=" + buf.length());
		} else {
			try {
				local = buf.substring(idx0, idx1);
			} catch (IndexOutOfBoundsException e) {
				local = "";
				DebugLog.error(TAG, "miSubstring() exception:" + e);
			}
		}

		return local;
	}

	private void setStatusLpt(char status) {
		String s_status = "" + status;
		// The status change is only logged; frame 2 below still goes out on every call, repeated
		// or not.
		if (status != statusChar) { // 'I':EN IMPRESION; 'O':OCUPADO; 'P':PAGO
			statusChar = status;
			DebugLog.debug(TAG, "setStatusLpt=" + s_status);
		}
		sendFrameToActivity2(2, s_status);
	}

	private void sendFrameToActivity2(int type, String data) {
		if (service != null) {
			service.sendFrameToActivity3(type, data);
		}
	}

	private static void sendToActivity(int messageType, String text1, String text2) {
		if (service != null) {
			service.sendStringToActivity2(messageType, text1, text2);
		}
	}

	/**
	 * Updates btState and the taximeter icon in TDActivity.countA. The icon is 0 when connected
	 * and answering, 1 when connected but not answering, 6 when programming and 4 otherwise.
	 * autoSaveEnabled is raised only when the icon value changes. For example, state 2 with
	 * leerTimeout true gives 0 when txMissCount is 2, but 1 when it is 5.
	 */
	private void setBtState(int state, boolean leerTimeout) {
		if (state != lastState || leerTimeout != lastStateFlag) {
			lastState = state;
			lastStateFlag = leerTimeout;
		}
		int previousState = btState;
		btState = state;
		int button;
		switch (state) {
			case 2: // BT_CONNECTED
				// Entering state 2 from any other state re-arms the light-state send in
				// requestLightState.
				if (previousState != 2) {
					requestLightState();
				}
				button = (leerTimeout && txMissCount <= 3) ? 0 : 1;
				break;
			case 4: // BT_PGM
				button = 6;
				break;
			default:
				button = 4;
				break;
		}
		if (button != TDActivity.countA) {
			TDActivity.countA = button;
			TDActivity.autoSaveEnabled = true;
		}
	}

	/**
	 * An interrupt only cuts the sleep short and is logged. Sleep clears the interrupt flag when
	 * it throws, so callers keep looping.
	 */
	private void delay(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			DebugLog.error(TAG, "delay " + ms);
		}
	}

	/**
	 * A device counts as found only if its name has a known prefix and equals
	 * TDActivity.btName exactly. Any earlier search and receiver are stopped first, so the
	 * receiver is never registered twice.
	 */
	private void startDiscovery(BluetoothAdapter adapt) {
		// Needs an enabled adapter; it is kept in the adapter field so onTick can restart the
		// search with it.
		if (adapt == null || !adapt.isEnabled()) {
			return;
		}
		adapter = adapt;
		stopDiscovery();
		DebugLog.debug(TAG, "searchBT()");
		discoveryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String address = device.getAddress();
					if (address != null && address.length() >= 1) {
						String name = device.getName();
						if (name != null && name.length() >= 2 && isKnownTx(name) && name.equals(TDActivity.btName)) {
							if (deviceFound == 0) {
								deviceFound = 1;
							}
							DebugLog.debug(TAG, "_deviceFound = true");
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		service.registerReceiver(discoveryReceiver, filter);
		receiverRegistered = true;
		adapt.startDiscovery();
		// Starts the tick count that onTick uses to end the search on a match or restart it after
		// 15 ticks.
		discoveryTicks = 1;
	}

	//
	// Analyze the data received from the Taximeter
	//
	private void parseFrame(String s, int nBytes, byte[] bTarifa) {
		// Splits s into lines. A ':' clears the line and starts a new one, a newline dispatches
		// it, and characters below 0x10 become '.'. Text before a ':' is discarded. A line not
		// ended by a newline within nBytes is dropped, because the builder is local to this call.
		// ':K' lines pick a handler by their two-digit code, while ':N' and ':S' are read from the
		// raw bytes in bTarifa rather than the text.
		int i;
		int i5;
		int nst;
		StringBuilder cad = new StringBuilder();
		char c;

		i5 = 0;
		for (i = 0; i < nBytes && i < s.length(); i++) {
			c = s.charAt(i);
			if (c == '\n') {
				if (cad.length() > 0 && cad.charAt(0) == ':' && cad.length() >= 2) {
					switch (cad.charAt(1)) {
						case 'K':
							if (cad.length() >= 4) {
								try {
									// A code that is not numeric falls back to 0 and is handled as
									// a state frame.
									nst = Integer.parseInt(cad.substring(2, 4));
								} catch (NumberFormatException e) {
									nst = 0;
									DebugLog.error(TAG, "ERROR formato codigo");
								}
								switch (nst) {
									case 0: // state (taximeter -> phone)
										// Any state frame counts as an answer and resets the miss
										// count.
										updateTxStatus(false);
										if (cad.length() >= 6) {
											int st;
											try {
												// The state is the two digits after the code, so
												// ":K0020" gives 20.
												st = Integer.parseInt(cad.substring(4, 6));
											} catch (NumberFormatException e) {
												st = 0;
												DebugLog.error(TAG, "ERROR formato st");
											}
											if (st != txState) {
												DebugLog.debug(TAG, "TX STATE=" + st);
												// A move from busy (20) or payment (30) to free (10
												// or 41) starts the service fetch: pendingService 4
												// is bumped to 5 just below, so :K71 goes out on
												// this same frame.
												if ((st == 10 || st == 41) && (txState == 30 || txState == 20)) {
													DebugLog.debug(TAG, "mPendingServiceData=" + 4);
													pendingService = 4;
												}
												txState = st;
											}
											setTxStatus(st);
											if (ledBuffer == null) {  // no se ha recibido el led tarifa
												statusPending = true;
											}

											if (pendingService > 1) {
												pendingService++;
											}
											// Only one follow-up request per state frame: a
											// pending service record comes first, then requested
											// totalizers, then counters while the code is busy or
											// 41.
											if (pendingService >= 1 && (pendingService % 5) == 0) {
												askCurrentServiceData();
											} else if (isTotalizersRequested()) {
												askTxTotalizers();
											} else if (txStatusCode == 3 || txStatusCode == 4) {
												askTxCounters();
											}
											// The sensor mask is character 7, and characters 8 to
											// 16 are the distance counter, read by parseNumField.
											if (cad.length() >= 17) {
												setSensorsMask(parseNumField(cad.substring(7, 8)));
												setTxCount(parseNumField(cad.substring(8, 17)));
											}
											if (cad.length() >= 18) {
												setSensors2Mask(parseNumField(cad.substring(17, 18)));
											}
										}
										break;
									case 2: // totalizers
										resetTotalizersRequest();
										// Reads from the whole payload s, not the current line.
										// Totals are at offsets 37 and 45, and the event pair at
										// 69 and 77, each 8 characters with the units digit first.
										// The free total is total minus busy, so 500 and 320 give
										// 180 free.
										if (s.length() > 53) {
											setTotalHm(parseDecimal(s.substring(37, 45)));
											setTotalHmBusy(parseDecimal(s.substring(45, 53)));
											if (s.length() >= 85) {
												int total_hm_busy = totalHmBusy;
												int total_hm_free = totalHm - totalHmBusy;
												int numerador = parseDecimal(s.substring(69, 77));
												int denominador = parseDecimal(s.substring(77, 85));
												EventBus.getDefault().post(new TotalizersEvent(total_hm_busy, total_hm_free, numerador, denominador));
											}
											DebugLog.debug(TAG, "total_hm=" + getTotalHm() + " total_hm_busy=" + getTotalHmBusy());
										}
										break;
									case 11: // counters (taximeter -> phone)
										taximeterData.parseCounters(cad);
										sendFrameToActivity2(9, txStateText(txState));
										break;
									case 62: // taximeter version
										taximeterVersion = taximeterData.parseVersion(cad);
										showMessage(taximeterVersion);
										DebugLog.debug(TAG, "rxTaximeterVersion:" + taximeterVersion);
										break;
									case 71: // servicio (taximeter -> phone)
										// A service record arriving when none was requested is
										// ignored.
										if (pendingService > 0) {
											pendingService = 0;
											taximeterData.parseService(cad);
											sendFrameToActivity2(8, "");
											if (TDActivity.printer.requestsTotalizers()) {
												askTxTotalizers();
											}
										}
										break;
									case 91: // tariff leds
										if (cad.length() > 70) {
											DebugLog.debug(TAG, "rxTariffLeds");
											parseLedTariff(bTarifa);
										}
										break;
									default:
										break;
								}
							}
							break;
						case 'N':
							// Every ':N' pair in the raw bytes passes the following byte, read as
							// unsigned, to FeatureFlags.setRequested.
							if (bTarifa.length > 3) {
								for (int k = 0; k < bTarifa.length - 3; k++) {
									if (bTarifa[k] == ':' && bTarifa[k + 1] == 'N') {
										FeatureFlags.setRequested((long) ConversionUtils.unsignedByte(bTarifa[k + 2]));
										DebugLog.debug(TAG, "RX LockMeter = " + String.format("%02X", Byte.valueOf(bTarifa[k + 2])));
									}
								}
							}
							break;
						case 'S':
							// Reads fixed raw positions: byte 8 '3' marks a meter without
							// protocol. Byte 7 bit 0 is the light, bit 1 sets mask bit 1 and bit 2
							// sets mask bit 4. The inner part runs only while isNoProtocol() is
							// true, which needs the first run. For example, byte 7 = 5 gives light
							// on, mask 4 and state 10.
							if (bTarifa.length >= 9
									&& bTarifa[4] == ':'
									&& bTarifa[5] == 'S'
									&& bTarifa[8] == '3') {
								setNoProtocol(true);
								if (isNoProtocol()) {
									setLightState((bTarifa[7] & 1) != 0);
									int ign_id = 0;
									if ((bTarifa[7] & 2) == 2)
										ign_id = 1;
									if ((bTarifa[7] & 4) == 4)
										ign_id |= 4;
									setSensorsMask(ign_id);
									updateTxStatus(false);
									// Without protocol, the light alone decides the state: on maps
									// to free (10), off to busy (20).
									txState = isLightOn() ? 10 : 20;
									setTxStatus(txState);
								}
							}
							break;
						default:
							break;
					}
				}
				if (cad.length() > 0) {
					cad.delete(0, cad.length());
				}
				i5 = 0;
			} else if (c < '\u0010') {
				i5++;
				cad.append(".");
			} else if (c == ':') {
				i5 = 1;
				if (cad.length() > 0) {
					cad.delete(0, cad.length());
				}
				cad.append(c);
			} else {
				i5++;
				cad.append(c);
			}
		}
	}

	public static void setAgpsDone(boolean done) {
		agpsDone = done;
	}

	/**
	 * Turns keyOn on or off only when the value really changes. The first such change after
	 * contact is known also marks the key as detected and notifies the activity. Any call marks
	 * contact as received, so the very first reading never counts as a detection.
	 */
	public static void updateIgnition(boolean onOff, boolean wasOn) {
		if (onOff) {
			if (!isKeyOnFlag()) {
				if (isKeyContact() && !isKeyDetected()) {
					setKeyDetected(true, true);
				}
				setKeyOn(true);
			}
		} else if (isKeyOnFlag()) {
			if (isKeyContact() && !isKeyDetected()) {
				setKeyDetected(true, true);
			}
			setKeyOn(false);
		}
		if (!isKeyContact()) {
			setKeyContact(true);
		}
	}

	/**
	 * Looks for ':K91' in the first 16 bytes and starts 6 bytes after it, so a match at index 2
	 * starts at 8; with no match it starts at 0. Up to 64 bytes are copied, and a short packet
	 * leaves zeros. TC60 and TXD70 keep the text as it is. Other meters map segment patterns to
	 * characters and turn any byte below ' ' into a space.
	 */
	private void parseLedTariff(byte[] packet) {
		int i;
		int index = 0;
		ledBuffer = new byte[LED_BUFFER_SIZE];
		if (packet.length > 26) {
			for (i = 0; i < 16; i++) {
				if (packet[i] == ':' && packet[i + 1] == 'K' && packet[i + 2] == '9' && packet[i + 3] == '1') {
					index = 6 + i;
				}
			}
		}
		DebugLog.debug(TAG, "INDEX=" + index);
		int copyLength = Math.max(0, Math.min(LED_BUFFER_SIZE, packet.length - index));
		System.arraycopy(packet, index, ledBuffer, 0, copyLength);
		if (isBusy()) {
			DebugLog.debug(TAG, "is_Tc60_TXD70");
			tariffLeds = new String(ledBuffer);
		} else {
			for (i = 0; i < LED_BUFFER_SIZE; i++) {
				for (index = 0; index < LEDS_PATTERN.length; index++) {
					if (ledBuffer[i] == LEDS_PATTERN[index]) {
						ledBuffer[i] = LEDS_POSSIBLES[index];
						break;
					}
				}
			}
			if (ledBuffer.length >= LED_BUFFER_SIZE) {
				for (index = 0; index < LED_BUFFER_SIZE; index++) {
					if (ledBuffer[index] < ' ') {
						ledBuffer[index] = ' ';
					}
				}
				tariffLeds = new String(ledBuffer);
			}
		}
		if (tariffLeds != null) {
			DebugLog.debug(TAG, "m_leds_tarifa=" + tariffLeds);
		}
	}

	private void askCurrentServiceData() {
		DebugLog.debug(TAG, "askForCurrentServiceData");
		final byte[] request = ":K71\n".getBytes();
		onPacket((byte) 0x36, request, 0);
	}

	private void askTxStatus() {
		// Each request counts as a miss until an answer resets the count, so txMissCount is the
		// number of requests left unanswered.
		updateTxStatus(true);
		final byte[] request = ":K00\n".getBytes();
		onPacket((byte) 0x36, request, 0);
	}

	private void askTariffLeds() {
		DebugLog.debug(TAG, "askForTariffLeds");
		final byte[] request = ":K91\n".getBytes();
		onPacket((byte) 0x36, request, 0);
	}

	private void sendEscape() {
		// Goes to sendFrame directly rather than onPacket, so it never starts a connect and is
		// dropped unless the state is 2 or 4.
		byte[] packet = {27};
		sendFrame((byte) 55, packet, 0);
	}

	private void askBtVersion() {
		// Counts a missed version reply; the 'v' answer in onBytes resets the count.
		checkBtVersion(true);
		DebugLog.debug(TAG, "askForBluetoothVersion");
		onPacket((byte) 0x30, "v".getBytes(), 0);
	}

	private void askSerialNumber() {
		DebugLog.debug(TAG, "askForSerialNumber");
		onPacket((byte) 0x30, "s".getBytes(), 0);
	}

	private void sendGpsMode() {
		// TC60 meters get mode "3" and all others "1", on command 0x32.
		final String value = (isTc60Flag()) ? "3" : "1";
		onPacket((byte) 0x32, value.getBytes(), 0);
	}

	private void sendLightState() {
		if (TDActivity.hasLightControl()) {
			if (lastLightState != BravoService.luminous) {
				DebugLog.debug(TAG, "setLuminoso() " + (BravoService.luminous ? "1" : "0"));
				lastLightState = BravoService.luminous;
			}
			// Modules other than BT40 and TXD70 get "L1"/"L0" on command 0x30; the rest get it as
			// a ':L' text line on 0x36. lastLightState only limits the logging.
			if (!isBt40 && !isTxd70Flag()) { // Envío mediante Bluetooth 2.x
				onPacket((byte) 0x30, (BravoService.luminous) ? "L1".getBytes() : "L0".getBytes(), 0);
			} else {
				onPacket((byte) 0x36, (BravoService.luminous) ? ":L1\n".getBytes() : ":L0\n".getBytes(), 0);
			}
		}
	}

	private void notifyServiceUpdate() {
		if (service != null) {
			service.publishPublicState();
		}
	}

	private void runAgpsDownload() {
		// Runs at most one download at a time and none once agpsDone is set. It needs a known GPS
		// type other than "U", and onPostExecute clears agpsRunning.
		if (!agpsDone && !agpsRunning && GpsController.getGpsType().length() > 0 && !GpsController.getGpsType().equals("U")) {
			agpsRunning = true;
			DebugLog.debug(TAG, "Execute FtpAlmanaque");
			new AgpsDownloadTask().execute(new Integer[0]);
		}
	}

	private void askTxStatus2() {
		// Unlike askTxShowState, this request does not count a miss.
		onPacket(TX36_ASK_STATE_OLD, null, 0);
	}

	private void askTxShowState() {
		updateTxStatus(true);
		onPacket(TX36_ASK_STATE, null, 0);
	}

	private void requestRetry() {
		// pollTx36 counts these 3 ticks down before it repeats the request while the meter is
		// busy.
		requestRetries = 3;
		onPacket(TX36_ASK_SERVICE, null, 0);
	}

	//
	// Reads the TX36 frames: STX, type, size high, size low, data, checksum, ETX
	//
	private void readInputLoop() {
		// Rebuilds TX36 frames with a state machine. State 1 waits for STX (2), 4 takes the type,
		// 5 and 6 take the big-endian length, 2 collects that many data bytes, 7 takes the
		// checksum and 8 the last byte, after which the frame goes to parseTx36Frame. The state
		// survives between reads, so a frame may span reads. For example 02 41 00 01 30 cs 03
		// gives type 65 with one data byte.
		int i, nb;
		int packetSize = 0;
		int dataCount = 0;
		int tfProbableSize = 0;
		int recepcionBTTestigoEstado = 1;
		byte[] tf;
		byte[] tfInterior;
		tf = new byte[bufferSize];
		tfInterior = new byte[bufferSize];
		// Ends when Bluetooth is stopped or when restartReader has installed a newer thread.
		while (btStarted.get() && Thread.currentThread() == readerThread) {
			try {
				// While not connected the loop only sleeps, so one thread serves reconnects until
				// it is replaced.
				if (btState != 2) {
					delay(1000);
					continue;
				}
				if (inputStream != null) {
					nb = inputStream.read(tf, 0, bufferSize);
				} else {
					nb = 0;
				}
				if (nb < 0 && btState == 2) {
					disconnectBt(); // end of stream: the link is broken, as for the other links
				}
				if (nb <= 0) {
					continue;
				}
				idleTicks = 0;
				for (i = 0; i < nb; i++) {
					byte b = tf[i];
					switch (recepcionBTTestigoEstado) {
						case 1: // waiting for STX
							if (b == 2) {
								// The frame buffer is zeroed on each STX so that bytes of a longer
								// earlier frame do not linger.
								for (int j = 0; j < bufferSize; j++) {
									tfInterior[j] = 0;
								}
								recepcionBTTestigoEstado = 4;
								packetSize = 1;
								tfInterior[0] = b;
							}
							break;
						case 4: // type
							// Bytes beyond bufferSize are dropped but still counted, so an
							// oversize frame still ends in step.
							if (packetSize < bufferSize) {
								tfInterior[packetSize++] = b;
							}
							recepcionBTTestigoEstado = 5;
							break;
						case 5: // size high
							if (packetSize < bufferSize) {
								tfInterior[packetSize++] = b;
							}
							tfProbableSize = (b & 0xFF) * 256;
							recepcionBTTestigoEstado = 6;
							break;
						case 6: // size low
							if (packetSize < bufferSize) {
								tfInterior[packetSize++] = b;
							}
							tfProbableSize = (b & 0xFF) + tfProbableSize;
							dataCount = 0;
							// A zero length skips straight to the checksum byte.
							recepcionBTTestigoEstado = tfProbableSize > 0 ? 2 : 7;
							break;
						case 2: // data
							if (packetSize < bufferSize) {
								tfInterior[packetSize++] = b;
							}
							dataCount++;
							if (dataCount >= tfProbableSize) {
								recepcionBTTestigoEstado = 7;
								dataCount = 0;
							}
							break;
						case 7: // checksum
							if (packetSize < bufferSize) {
								tfInterior[packetSize++] = b;
							}
							recepcionBTTestigoEstado = 8;
							break;
						case 8: // end of frame
							if (packetSize < bufferSize) {
								tfInterior[packetSize++] = b;
							}
							parseTx36Frame(tfInterior, packetSize);
							recepcionBTTestigoEstado = 1;
							break;
						default:
							break;
					}
				}
			} catch (IOException ex) {
				// The state is written directly rather than through setBtState, so
				// TDActivity.countA is not updated here.
				if (btState == 2) {    // BT_CONNECTED
					btState = 0;        // BT_DISCONNECTED
					DebugLog.error(TAG, "IOException llegirBlueTooth bluetoothState=BT_DISCONNECTED;");
					closeSocket();
				}
			}
		}
	}

	private void closeSocket() {
		DebugLog.error(TAG, "cerrarSocketBluetooth()");
		try {
			// Each stream is set to null after it closes, so sendFrame and sendFrameTx36 skip
			// writing until a new socket exists.
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (btSocket != null) {
				btSocket.close();
				btSocket = null;
			}
		} catch (IOException ex) {
			DebugLog.error(TAG, "Excepcion in cerrarSocketBluetooth() 1: " + ex.getMessage());
		} catch (Exception ex) {
			DebugLog.error(TAG, "Excepcion in cerrarSocketBluetooth() 2: " + ex.getMessage());
		}
	}

	private boolean isTc60Flag() {
		return isTc60;
	}

	private static boolean isTxd70Flag() {
		return isTxd70;
	}

	private void startDebug() {
		DebugLog.debug(TAG, "startDebug()");
		final byte[] startDebug = {
				(byte) 0x44, (byte) 0x45, (byte) 0x42, (byte) 0x55,
				(byte) 0x47, (byte) 0x2c, (byte) 0x90
		};
		// A fixed command on 0x30. onBytes sends it after a serial-number reply when debug is on
		// and the hardware version is not the default.
		onPacket((byte) 0x30, startDebug, startDebug.length);
	}

	private char getStatusChar() {
		return statusChar;
	}

	/**
	 * Reads the first character as the units digit, so "0250" gives 0 + 50 + 200 + 0 = 250 and
	 * "12" gives 21.
	 */
	public static int parseDecimal(String s) {
		int i = 0;
		int length = s.length();
		int exp = 1;
		int value = 0;
		while (i < length) {
			value += (s.charAt(i) - '0') * exp;
			i++;
			exp *= 10;
		}
		return value;
	}

	private void erasePages(int firstPage, int lastPage) {
		DebugLog.debug(TAG, "ErasePage() flashPages=" + firstPage + "," + lastPage);
		// Erasing is given 15 ticks. A 20000-byte image has 10 sectors and sends "E,4,14".
		programTimeout = 15;
		firmwareState = 3;
		byte[] bytes = ("E," + Integer.toString(firstPage) + "," + Integer.toString(lastPage)).getBytes();
		onPacket((byte) 0x34, bytes, bytes.length);
	}

	private void sendLockMeter(long value) {
		DebugLog.debug(TAG, "TX LockMeter = " + String.format("%02X", Long.valueOf(value)));
		// Frame of ':N', one byte encoded from the lock value, and a newline, on command 0x36.
		byte[] packet = {':', 'N', ConversionUtils.encodeByte(value), '\n'};
		onPacket((byte) 0x36, packet, packet.length);
	}

	/**
	 * pressed and wasPressed are the current and previous readings of the button bit. On TXD30 the
	 * on flag follows pressed directly. On other meters it turns on only when both readings are
	 * pressed and off only when both are released, so a single changed reading does not flip it.
	 * The first change after the button is known marks it as pressed and notifies once.
	 */
	public static void updateEmergency(boolean pressed, boolean wasPressed) {
		if (pressed && (isTxd30 || wasPressed)) {
			if (!isEmergencyOn()) {
				if (isEmergencyReceived() && !isEmergencyPressed()) {
					setEmergencyPressed(true, true);
				}
				setEmergencyOn(true);
			}
		} else if (!pressed && (isTxd30 || !wasPressed) && isEmergencyOn()) {
			if (isEmergencyReceived() && !isEmergencyPressed()) {
				setEmergencyPressed(true, true);
			}
			setEmergencyOn(false);
		}
		if (!isEmergencyReceived()) {
			setEmergencyReceived(true);
		}
		// This part tests bit 2 of sensorsMask, not pressed. When the bit is clear, an always-on
		// alarm ends and the count resets. When it is set, each call adds to pisonCount; the alarm
		// counts as stuck at 150 calls on TXD30 and at 300 on other meters.
		if (TDActivity.hasPanicButton() && isEmergencyReceived() && isEmergencyPressed()) {
			if ((sensorsMask & 4) == 0) {
				if (isAlarmAlwaysOn()) {
					setAlarmAlwaysOn(false);
				}
				pisonCount = 0;
				// A release after a press, while not occupied and with a central link, reports
				// tracking state 2.
				if (wasPressed && BravoService.centralLink != null && !LocationTracker.isOccupiedState()) {
					LocationTracker.setTrackingState(2, "1");
				}
			} else {
				if (!wasPressed && BravoService.centralLink != null && !LocationTracker.isOccupiedState() && !isAlarmAlwaysOn()) {
					LocationTracker.setTrackingState(2, "1");
				}
				pisonCount++;
				if (pisonCount >= 150) {
					if (!isTxd30 && pisonCount < 300) {
						DebugLog.debug(TAG, "_VecesPisonActivo=" + pisonCount);
					} else if (!isAlarmAlwaysOn()) {
						setAlarmAlwaysOn(true);
					}
				} else {
					DebugLog.debug(TAG, "_VecesPisonActivo=" + pisonCount);
				}
			}
		}
	}

	//
	// Analyze a TX36 frame
	//
	private void parseTx36Frame(byte[] frame, int nb) {
		// Frames shorter than 6 bytes are ignored. The types that the logs name ignition and ping
		// are only acknowledged, and ACK needs no answer. Exceptions from parsing are logged and
		// swallowed so the reader loop keeps running.
		int newState = 0;
		if (nb >= 6) {
			try {
				switch (frame[1]) {
					case -121:
						DebugLog.debug(TAG, "Ignit: " + ConversionUtils.bytesToHex(frame));
						onPacket(TX36_ACK, frame, 0);
						DebugLog.debug(TAG, "Envio de ACK de Ignit");
						break;
					case -117:
						onPacket(TX36_ACK, frame, 0);
						DebugLog.debug(TAG, "Envio de ACK de Ping");
						break;
					case TX36_STATE:
					case TX36_STATE_ALT:
						if (nb >= 5) {
							byte st = frame[4];
							updateTxStatus(false);
							onPacket(TX36_ACK, frame, 0);
							// State byte '0', '3' or '4' means free (10), '1' busy (20), '2' state
							// 41; any other byte gives 0.
							switch (st) {
								case '0':
								case '3':
								case '4':
									newState = 10;
									break;
								case '1':
									newState = 20;
									break;
								case '2':
									newState = 41;
									break;
								default:
									break;
							}
							if (newState != txState) {
								DebugLog.debug(TAG, "TX STATE=" + newState);
								// A busy report while at 41 is kept as 41 and starts a service
								// request.
								if (txState == 41 && newState == 20) {
									pendingService = 2;
									requestRetry();
									newState = 41;
								}
								// Leaving busy for a free state fetches the finished service
								// record.
								if ((newState == 10 || newState == 41) && txState == 20) {
									DebugLog.debug(TAG, "Paso de ocupado a Libre");
									pendingService = 2;
									requestRetry();
								}
								txState = newState;
							} else if (newState == 41 && txState == 41) {
								pendingService = 2;
								requestRetry();
							}
							setTxStatus(newState);
						}
						break;
					case TX36_PRINTER:
						if (nb >= 5) {
							onPacket(TX36_ACK, frame, 0);
							byte st = frame[4];
							// '0' maps to 'P', '1' to 'I', '2' to 'O'; any other byte keeps 'P'.
							// Status '2' also sends any ticket tail held in overflowText.
							int status = 'P';
							switch (st) {
								case '0':
									status = 'P';
									break;
								case '1':
									status = 'I';
									break;
								case '2':
									status = 'O';
									if (overflowText.length() > 0) {
										sendTx36Ticket(overflowText);
									}
									break;
								default:
									break;
							}
							setStatusLpt((char) status);
						}
						break;
					case TX36_SERVICE:
						// With a record pending, the full service data is parsed and frame 8 sent.
						// Otherwise the short counters are parsed, frame 9 sent, and another
						// request made while the meter is busy.
						if (nb > 7) {
							requestRetries = 0;
							onPacket(TX36_ACK, frame, 0);
							if (pendingService > 0) {
								pendingService = 0;
								taximeterData.parseServiceData(ConversionUtils.decodeCp1252Range(frame, 4, nb));
								sendFrameToActivity2(8, "");
								break;
							}
							taximeterData.parseServiceShort(ConversionUtils.decodeCp1252Range(frame, 4, nb));
							sendFrameToActivity2(9, txStateText(txState));
							if (txStatusCode == 3) {
								requestRetry();
							}
						}
						break;
					case TX36_UKN:
						DebugLog.error(TAG, "UKN recibido");
						break;
					case TX36_ACK:
						break;
					default:
						onPacket(TX36_UKN, frame, 0);
						DebugLog.error(TAG, "envio de UKN");
						break;
				}
			} catch (Exception e) {
				DebugLog.error(TAG, "analizaTransmisionBT_TX36> " + e.getMessage());
			}
		}
	}

	private boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * counterMoving latches once a positive count rises, for example from 100 to 105. getTxCount
	 * reports 0 until both flags are set.
	 */
	public static void setTxCount(int count) {
		if (!isCounterReceived()) {
			setCounterReceived(true);
		}
		if (!isCounterMoving() && count > 0 && txCount > 0 && count > txCount) {
			setCounterMoving(true);
		}
		txCount = count;
	}

	public static void setKeyContact(boolean value) {
		keyContact = value;
		if (value) {
			DebugLog.debug(TAG, "Llave contacto RECIBIDA");
		}
	}

	/**
	 * Message 26 goes out only on the first change from not detected to detected, and only when
	 * notify is true.
	 */
	public static void setKeyDetected(boolean value, boolean notify) {
		if (notify && value && !keyDetected) {
			sendToActivity(26, "", "");
		}
		keyDetected = value;
		if (value) {
			DebugLog.debug(TAG, "Llave contacto DETECTADA");
		}
	}

	/**
	 * Needs more than two characters and compares the prefix ignoring case, so "tl1" passes but
	 * "TL" does not.
	 */
	public static boolean isTlName(String s) {
		return s != null && s.length() > 2 && s.substring(0, 2).equalsIgnoreCase("TL");
	}

	/**
	 * Bit 0 is ignition and bit 2 is the emergency button, so mask 5 means both are on. On TXD30,
	 * ignition comes from this mask only when sensors are not used for it, and the button only
	 * when the dispatch permit is 8 or 0.
	 */
	public static void setSensorsMask(int mask) {
		int last = sensorsMask;
		if (mask != last) {
			DebugLog.debug(TAG, "_Sensors=" + mask + " last_sensors=" + last);
		}
		sensorsMask = mask;
		if (!isTxd30) {
			updateIgnition((mask & 1) != 0, (last & 1) != 0);
		} else if (!TDActivity.useSensorsForIgnition()) {
			updateIgnition((mask & 1) != 0, (last & 1) != 0);
		}
		if (!isTxd30) {
			updateEmergency((mask & 4) != 0, (last & 4) != 0);
		} else if (MeterConfig.getPermitsDispatch() == 8 || MeterConfig.getPermitsDispatch() == 0) {
			updateEmergency((mask & 4) != 0, (last & 4) != 0);
		}
	}

	public static void setKeyOn(boolean value) {
		keyOn = value;
		if (value) {
			DebugLog.debug(TAG, "Llave contacto ON");
		} else {
			DebugLog.debug(TAG, "Llave contacto OFF");
		}
	}

	public static void setEmergencyPressed(boolean value, boolean notify) {
		if (notify && value && !emergencyPressed) {
			sendToActivity(26, "", "");
		}
		emergencyPressed = value;
		if (value) {
			DebugLog.debug(TAG, "Pulsador emergencia DETECTADO");
		}
	}

	public static boolean isSkName(String s) {
		return s != null && s.length() > 2 && s.substring(0, 2).equalsIgnoreCase("SK");
	}

	/**
	 * Used only on TXD30. Bit 1 drives ignition when sensors are configured for it. Bit 0 drives
	 * the emergency button: set means pressed for permits 1 and 5, and clear means pressed for
	 * permits 2 and 6.
	 */
	public static void setSensors2Mask(int mask) {
		int last = sensors2Mask;
		if (mask != last) {
			DebugLog.debug(TAG, "_Sensors2=" + mask + " last_sensors2=" + last);
		}
		sensors2Mask = mask;
		if (isTxd30 && TDActivity.useSensorsForIgnition()) {
			updateIgnition((mask & 2) != 0, (last & 2) != 0);
		}
		if (isTxd30) {
			if (MeterConfig.getPermitsDispatch() != 1 && MeterConfig.getPermitsDispatch() != 5) {
				if (MeterConfig.getPermitsDispatch() == 2 || MeterConfig.getPermitsDispatch() == 6) {
					updateEmergency((mask & 1) == 0, (last & 1) == 0);
				}
			} else {
				updateEmergency((mask & 1) != 0, (last & 1) != 0);
			}
		}
	}

	public static void setCounterReceived(boolean value) {
		counterReceived = value;
	}

	/**
	 * Module name prefixes BT, BG, BL, SK or BN, ignoring case, with more than two characters in
	 * all.
	 */
	public static boolean isBtName(String s) {
		return s != null && s.length() > 2 && (s.substring(0, 2).equalsIgnoreCase("BT")
				|| s.substring(0, 2).equalsIgnoreCase("BG") || s.substring(0, 2).equalsIgnoreCase("BL")
				|| s.substring(0, 2).equalsIgnoreCase("SK") || s.substring(0, 2).equalsIgnoreCase("BN"));
	}

	public static void setTotalHm(int value) {
		totalHm = value;
	}

	public static void setCounterMoving(boolean value) {
		counterMoving = value;
	}

	/**
	 * A device name the discovery receiver will accept: TL or any module prefix, or TX or WT.
	 */
	public static boolean isKnownTx(String s) {
		return s != null && s.length() > 2 && (isTlName(s) || isBtName(s) || s.substring(0, 2).equalsIgnoreCase("TX")
				|| s.substring(0, 2).equalsIgnoreCase("WT"));
	}

	/**
	 * First character is the units digit, and letters lose 7 so 'A' counts as 10. For example "12"
	 * gives 21 and "A" gives 10.
	 */
	private int parseNumField(String s) {
		int length = s.length();
		int i = 0;
		int value = 0;
		int exp = 1;
		while (i < length) {
			int digit = s.charAt(i);
			if (digit > '9') {
				digit -= 7;
			}
			digit -= '0';
			value += digit * exp;
			i++;
			exp *= 10;
		}
		return value;
	}

	public static void setTotalHmBusy(int value) {
		totalHmBusy = value;
	}

	public static void setEmergencyReceived(boolean value) {
		emergencyReceived = value;
		if (value) {
			DebugLog.debug(TAG, "Pulsador emergencia RECIBIDO");
		}
	}

	/**
	 * Null or empty tickets are not queued.
	 */
	private void queueTicket(String s) {
		if (s != null && s.length() > 0) {
			if (pendingTickets == null) {
				pendingTickets = new ArrayList<>();
			}
			pendingTickets.add(s);
		}
	}

	public static void setEmergencyOn(boolean value) {
		emergencyOn = value;
		if (value) {
			DebugLog.debug(TAG, "Pulsador emergencia ON");
		} else {
			DebugLog.debug(TAG, "Pulsador emergencia OFF");
		}
	}

	/**
	 * The printing flag is raised before the job is submitted, so isPrinting makes printText queue
	 * the next ticket instead. A local printer shows 'I' at once.
	 */
	private void printTicket(String s) {
		if (s != null && s.length() != 0) {
			DebugLog.debug(TAG, "internalPrintTicket() " + s);
			setPrinting(true);
			if (localPrinter) {
				setStatusLpt('I');
			}
			final String text = "" + s;
			printExecutor.submit(new Runnable() {
				@Override
				public void run() {
					sendTicket(text);
				}
			});
		}
	}

	public static void setAlarmAlwaysOn(boolean value) {
		if (value) {
			DebugLog.error(TAG, "ERROR: pulsador alarma siempre activo");
		} else {
			DebugLog.debug(TAG, "FIN ERROR: pulsador alarma siempre activo");
		}
		alarmAlwaysOn = value;
	}

	/**
	 * Sends the header, then the body encoded as Cp1252 in chunks of at most 100 bytes with 600 ms
	 * between them, then the footer and an escape, and clears the printing flag.
	 */
	private void sendTicket(String s) {
		sendFrame((byte) 53, ticketHeader, ticketHeader.length);
		byte[] bytes;
		try {
			bytes = s.getBytes("Cp1252");
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		int length = bytes.length;
		int offset = 0;
		while (length > 0) {
			int chunk;
			if (length > PRINT_CHUNK) {
				chunk = PRINT_CHUNK;
			} else {
				chunk = length;
			}
			// cut the chunk at a line end when one is found near its end
			int pos = chunk - 1;
			int back;
			for (back = 0; pos > 24 && back < 24; back++, pos--) {
				byte b = bytes[offset + pos];
				if (b == 13 || b == 10) {
					break;
				}
			}
			if (back > 0) {
				chunk -= back;
			}
			byte[] part = new byte[chunk];
			System.arraycopy(bytes, offset, part, 0, chunk);
			onPacket((byte) 53, part, chunk);
			length -= chunk;
			delay(PRINT_DELAY_MS);
			offset += chunk;
		}
		sendFrame((byte) 53, ticketFooter, ticketFooter.length);
		sendEscape();
		setPrinting(false);
	}

	public static void setBtEnabledByApp(boolean value) {
		if (value != btEnabledByApp) {
			btEnabledByApp = value;
			if (value) {
				DebugLog.debug(TAG, "set_heActivadoBluetooth(true)");
			} else {
				DebugLog.debug(TAG, "set_heActivadoBluetooth(false)");
			}
		}
	}

	/**
	 * Lets frame 56 prefix each value with its digit count: 5 becomes "15" and 12 becomes "212".
	 * Negative values count as one digit.
	 */
	private int digitCount(int value) {
		return value < 10 ? 1 : value < 100 ? 2 : 3;
	}

	/**
	 * Takes the number after '-' in the name, so "BT-25" gives 25, which is sent as 'S' plus the 8
	 * hex digits "00000019" on command 0x30. The name needs at least two characters after '-', so
	 * "BT-5" is skipped, and 0 or 1 is not sent.
	 */
	private void programBtName(String s) {
		int indexOf = s.indexOf('-');
		if (indexOf != -1 && s.length() > indexOf + 2) {
			DebugLog.debug(TAG, "programBTName " + s.substring(indexOf + 1));
			indexOf++;
			int number = ConversionUtils.parseIntSafe(s.substring(indexOf));
			if (number > 1) {
				byte[] frame = new byte[9];
				frame[0] = 'S';
				writeHexAddress(number, frame);
				onPacket((byte) 0x30, frame, frame.length);
			}
		}
	}

	public static void setNoProtocol(boolean value) {
		if (noProtocol != value) {
			DebugLog.debug(TAG, "setTaximetroSinProtocolo=" + (value ? "true" : "false"));
			noProtocol = value;
		}
	}

	private void pollTx36(int tick) {
		// On nine of every ten ticks, with no ticket tail waiting: while busy, the service request
		// repeats every third tick as requestRetries runs 3, 2, 1, 0. A pending service re-asks on
		// every second call, and otherwise a counted state request is sent. On the tenth tick, or
		// while a tail waits, the uncounted old-style request is used.
		if (overflowText.length() <= 0 && tickCount % 10 != 0) {
			if (txStatusCode == 3) {
				if (requestRetries > 0) {
					requestRetries--;
				}
				if (requestRetries == 0) {
					requestRetry();
				}
			} else if (pendingService > 0) {
				pendingService++;
				if (pendingService % 2 == 0) {
					requestRetry();
				}
			} else {
				askTxShowState();
			}
		} else {
			askTxStatus2();
		}
	}

	private void showMessage(String s) {
		BravoService.setStatusMessage(s);
		BravoService.setStatusMessageChanged(true);
	}

	public static void setLightState(boolean value) {
		if (lightOn != value) {
			DebugLog.debug(TAG, "setEstadoLuz=" + (value ? "true" : "false"));
			lightOn = value;
		}
	}

	public static void postRefreshEvent() {
		EventBus.getDefault().post(new Codes(105));
	}

	/**
	 * Copies lines up to a break, counting columns up to 24 and restarting at 1 past 24. A break
	 * is kept only after fewer than 24 columns, so a 24-character line loses its break while a
	 * 10-character line keeps it. Once the text passes 200 characters at a break, the rest after
	 * it (if more than two characters remain) waits in overflowText. At most 220 bytes go out on
	 * command 69.
	 */
	private void sendTx36Ticket(String s) {
		String text = "";
		overflowText = "";
		int column = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\r' && c != '\n') {
				text = text + c;
				column++;
				if (column > 24) {
					column = 1;
				}
			} else {
				if (text.length() > 200) {
					// the rest is sent when the printer reports it is free
					if (s.length() > i + 2) {
						overflowText = s.substring(i + 1);
					}
					break;
				}
				if (column < 24) {
					text = text + c;
				}
				column = 0;
			}
		}
		int length = text.length();
		if (length > 220) {
			length = 220;
		}
		byte[] packet = new byte[length];
		byte[] bytes;
		try {
			bytes = text.getBytes("Cp1252");
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		onPacket((byte) 69, bytes, length);
	}

	public static void setKeyState(boolean value) {
		// updateIgnition receives the new and the old value before the field is overwritten.
		if (keyState != value) {
			updateIgnition(value, keyState);
			DebugLog.debug(TAG, "setEstadoLlave=" + (value ? "true" : "false"));
			keyState = value;
		}
	}

	/**
	 * Keeps the first three digits anywhere in the text, so "V 3.26" gives 326 and "V 3.31 H 2.00"
	 * gives 331.
	 */
	private int getNumVersion(String s) {
		int version = 0;
		if (s != null) {
			int length = s.length();
			String digits = "";
			for (int i = 0; i < length; i++) {
				char c = s.charAt(i);
				if (isDigit(c)) {
					digits = digits + c;
				}
				if (digits.length() >= 3) {
					break;
				}
			}
			version = ConversionUtils.parseIntSafe(digits);
		}
		DebugLog.debug(TAG, "getNumVersion() " + version);
		return version;
	}

	public static void askBtTotalizers() {
		DebugLog.debug(TAG, "askForBtTotalizers()");
		totalizersRequested.set(true);
	}

	public static void setTx36n(boolean value) {
		tx36n = value;
	}

	/**
	 * Coarse meter state: 1 free (41 included), 2 busy (20), 3 payment (30), 4 off (31, 50), 0
	 * otherwise. When TDActivity.checkTxTimeout() holds and more than 5 requests went unanswered,
	 * it gives 0 whatever the state.
	 */
	public static int getTxStateType() {
		int type = 0;
		if (!TDActivity.checkTxTimeout() || txMissCount <= 5) {
			switch (txState) {
				case 1:
				case 10:
				case 11:
				case 21:
				case 40:
				case 41:
				case 51:
				case 60:
				case 70:
				case 80:
					type = 1;
					break;
				case 20:
					type = 2;
					break;
				case 30:
					type = 3;
					break;
				case 31:
				case 50:
					type = 4;
					break;
				default:
					break;
			}
		}
		return type;
	}

	public static void setStopReconnect(boolean value) {
		if (stopReconnect != value) {
			stopReconnect = value;
			DebugLog.debug(TAG, "setStopReconnect " + value);
		}
	}

	public static int getTxCount() {
		return isCounterReceived() && isCounterMoving() ? txCount : 0;
	}

	public static int getSensorsMask() {
		return sensorsMask;
	}

	public static int getSensors2Mask() {
		return sensors2Mask;
	}

	public static boolean isKeyContact() {
		return keyContact;
	}

	public static boolean isKeyDetected() {
		return keyDetected;
	}

	public static boolean isKeyOnFlag() {
		return keyOn;
	}

	/**
	 * Acts only with a valid address, a disabled adapter and no retry wait. On recent Android only
	 * the first attempt calls enable(); later ones only count. byApp records that the app turned
	 * the adapter on, so stopBluetooth turns it off again.
	 */
	private BluetoothAdapter enableAdapter(boolean byApp) {
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if (hasValidAddress() && defaultAdapter != null && !defaultAdapter.isEnabled() && retryDelay == 0) {
			if (retryCount == 0 || !AndroidVersion.isRecent()) {
				DebugLog.debug(TAG, "BT.enable()");
				defaultAdapter.enable();
			}
			retryCount++;
			if (byApp) {
				setBtEnabledByApp(true);
			}
			retryDelay = 5;
		}
		return defaultAdapter;
	}

	public static boolean isCounterReceived() {
		return counterReceived;
	}

	/**
	 * After more than 5 misses the link shows as not responding (icon 1), with an error logged on
	 * the 6th miss and on each multiple of 5. An answer restores icon 0 and resets the count.
	 */
	private void updateTxStatus(boolean missing) {
		if (missing) {
			txMissCount++;
			if (txMissCount > 5) {
				if (txMissCount == 6 || txMissCount % 5 == 0) {
					DebugLog.error(TAG, "ERROR: No responde el estado TX");
					if (hasError()) {
						onPacket((byte) 57, ":K62\n".getBytes(), 5);
					}
				}
				setBtState(btState, false);
			}
		} else {
			if (txMissCount > 5) {
				DebugLog.debug(TAG, "Bluetooth Si responde el estado tax\u00edmetro");
			}
			setBtState(btState, true);
			txMissCount = 0;
		}
	}

	public static boolean isCounterMoving() {
		return counterMoving;
	}

	/**
	 * After three unanswered version requests the link shows as not responding; a reply restores
	 * it only if it had been marked.
	 */
	private void checkBtVersion(boolean missing) {
		if (missing) {
			versionMissCount++;
			if (versionMissCount > 2) {
				DebugLog.debug(TAG, "ERROR: No responde version BT");
				setBtState(btState, false);
			}
		} else {
			if (versionMissCount > 2) {
				setBtState(btState, true);
			}
			versionMissCount = 0;
		}
	}

	public static boolean isEmergencyReceived() {
		return emergencyReceived;
	}

	private static void setTc60(boolean value) {
		isTc60 = value;
	}

	public static boolean isEmergencyPressed() {
		return emergencyPressed;
	}

	private static void setTxd70(boolean value) {
		isTxd70 = value;
	}

	public static boolean isEmergencyOn() {
		return emergencyOn;
	}

	public boolean isTxResponding() {
		return TDActivity.countA != 1;
	}

	/**
	 * The single send path for every request and reply. When disconnected and not busy it opens
	 * the socket instead and drops this packet; later polls send again once connected. Otherwise
	 * it sends through the TX36 or comLink framing, and both only write in state 2 or 4.
	 */
	@Override
	public void onPacket(byte command, byte[] data, int length) {
		try {
			if (btState == 0 && !btBusy) {
				// No connect starts while a device search runs, while reconnects are stopped, or
				// on recent Android within 30 ticks of the last attempt.
				if (discoveryTicks > 0 || isStopReconnect() || connectAttempts < CONNECT_GUARD && AndroidVersion.isRecent()) {
					return;
				}
				// State 1 stops later calls from starting a second connect and lets onTick time
				// the attempt.
				setBtState(1, false);
				closeSocket();
				BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
				if (defaultAdapter == null) {
					return;
				}
				try {
					if (btSocket == null) {
						remoteDevice = defaultAdapter.getRemoteDevice(btAddress);
						if (remoteDevice == null) {
							setBtState(0, false);
							return;
						}
						// On devices flagged isHtc the socket comes from createRfcommSocket on
						// channel 1 through reflection; on others it is an insecure RFCOMM socket
						// to the fixed service UUID.
						if (TDActivity.isHtc) {
							btSocket = (BluetoothSocket) remoteDevice.getClass().getMethod("createRfcommSocket", int.class)
									.invoke(remoteDevice, 1);
						} else {
							UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
							btSocket = remoteDevice.createInsecureRfcommSocketToServiceRecord(uuid);
						}
						if (btSocket != null) {
							inputStream = btSocket.getInputStream();
							outputStream = btSocket.getOutputStream();
							connectWait = 0;
							if (connectThread != null && AndroidVersion.isRecent() && connectThread.isAlive()) {
								connectThread.interrupt();
							}
							// connect() blocks, so it runs on its own thread. On success the link
							// enters state 2 with txMissCount 5, clears btBusy, starts a reader
							// and publishes the state. On failure it waits until three onTick
							// calls have passed or connectWait reaches 25, and then sets state 0.
							connectThread = new Thread() {
								@Override
								public void run() {
									boolean connected = true;
									try {
										BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
										if (btAdapter == null || !btAdapter.isEnabled()) {
											connected = false;
										} else {
											btAdapter.cancelDiscovery();
											// Resetting the counter here starts the 30-tick guard
											// that onPacket checks before the next attempt.
											connectAttempts = 0;
											DebugLog.debug(TAG, "localConnect() INI: sock.connect()");
											if (btSocket == null) {
												connected = false;
											} else {
												btSocket.connect();
												idleTicks = 0;
												DebugLog.debug(TAG, "localConnect() END: sock.connect()");
												deviceFound = 1;
												if (TDActivity.isGpsFromBluetooth() && agpsHelper != null) {
													LocationTracker.setGpsState(0);
													agpsHelper.reset();
												}
												txMissCount = 5;
												setBtState(2, true);
												connectedFlag = true;
												btBusy = false;
												restartReader();
												notifyServiceUpdate();
											}
										}
									} catch (IOException e) {
										connectAttempts = 0;
										DebugLog.error(TAG, "localConnect() EXCEPTION: sock.connect() " + e.getMessage());
										connected = false;
									}
									if (!connected) {
										int start = connectWait;
										int waited = 0;
										while (connectWait < CONNECT_TIMEOUT && waited < 3) {
											if (connectWait > start) {
												waited = connectWait - start;
											}
											try {
												Thread.sleep(1000L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										setBtState(0, false);
									}
								}
							};
							connectThread.start();
							return;
						}
						setBtState(0, false);
						return;
					}
				} catch (IOException e) {
					setBtState(0, false);
					closeSocket();
					return;
				} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NullPointerException e) {
					setBtState(0, false);
					return;
				}
			}
			if (!btBusy) {
				if (tx36n) {
					sendFrameTx36(command, data, length);
				} else {
					sendFrame(command, data, length);
				}
			}
		} catch (NullPointerException e) {
			DebugLog.debug(TAG, "NullPointerException in sendBluetooth()");
		}
	}

	/**
	 * Maps a taximeter state to the TX_CODE values: 0 error, 1 off (31, 50), 2 free, 3 busy or
	 * payment (20, 30), 4 for 41. It then runs the action for the app state and notifies frame 11 on a code
	 * change, or every time without protocol. Last, it sends the lock value when FeatureFlags asks
	 * for it.
	 */
	public void setTxStatus(int state) {
		// The previous code is kept so that frame 11 is only sent on a change.
		lastTxStatusCode = txStatusCode;
		switch (state) {
			case 0:
				txStatusCode = 0;
				break;
			case 1:
			case 10:
			case 11:
			case 21:
			case 40:
			case 51:
			case 60:
			case 70:
			case 80:
				txStatusCode = 2;
				break;
			case 20:
				txStatusCode = 3;
				break;
			case 30:
				txStatusCode = 3;
				// The payment state also sends frame 55 with the state text.
				sendFrameToActivity2(55, txStateText(txState));
				break;
			case 31:
			case 50:
				txStatusCode = 1;
				break;
			case 41:
				txStatusCode = 4;
				break;
			default:
				txStatusCode = 0;
				break;
		}
		// States 2, 3 and 6 act on busy unless there is no protocol and auto payment is off. Modes
		// 5 and 8 act on busy only with protocol, and modes 4, 7 and 9 on codes 2 and 4. The
		// action repeats on every state frame while its condition holds.
		switch (BravoService.currentState) {
			case 2:
				if (txStatusCode == 3 && (!isNoProtocol() || TDActivity.acceptsAutoPayment())) {
					service.changeState(4, null);
				}
				break;
			case 3:
				if (txStatusCode == 3 && (!isNoProtocol() || TDActivity.acceptsAutoPayment())) {
					service.changeState(9, null);
				}
				break;
			case 4:
				if (txStatusCode == 4 || txStatusCode == 2) {
					service.changeState(5, null);
				}
				break;
			case 5:
				if (!isNoProtocol() && txStatusCode == 3) {
					service.changeState(2, "CONTADO");
				}
				break;
			case 6:
				if (txStatusCode == 3 && (!isNoProtocol() || TDActivity.acceptsAutoPayment())) {
					service.changeState(7, null);
				}
				break;
			case 7:
				if (txStatusCode == 4 || txStatusCode == 2) {
					service.changeState(8, null);
				}
				break;
			case 8:
				if (!isNoProtocol() && txStatusCode == 3) {
					service.changeState(6, "CONTADO");
				}
				break;
			case 9:
				if (txStatusCode == 4 || txStatusCode == 2) {
					service.changeState(10, null);
				}
				break;
			default:
				break;
		}
		if (txStatusCode != lastTxStatusCode || isNoProtocol()) {
			sendFrameToActivity2(11, txStateText(txState));
		}
		// Sends the lock value whenever FeatureFlags says this status code needs it, which may be
		// on every state frame.
		if (FeatureFlags.isLockRequired(txStatusCode)) {
			sendLockMeter(FeatureFlags.getLockValue());
		}
	}

	/**
	 * Two raw bytes sent on command 69.
	 */
	public void sendTx36Pair(int first, int second) {
		byte[] packet = {(byte) first, (byte) second};
		onPacket((byte) 69, packet, packet.length);
	}

	/**
	 * Pads the address to 8 lowercase hex digits in frame[1..8], leaving frame[0] to the caller,
	 * so the frame needs at least 9 bytes. For example 4096 gives "00001000".
	 */
	public void writeHexAddress(int address, byte[] frame) {
		String hex;
		for (hex = Integer.toHexString(address); hex.length() < 8; hex = "0" + hex) {
		}
		for (int i = 0; i < 8 && i < hex.length(); i++) {
			frame[i + 1] = (byte) hex.charAt(i);
		}
	}

	/**
	 * Only prints while connected. TX36 meters get the ticket at once; other meters queue it while
	 * a ticket is printing and print it now otherwise.
	 */
	public void printText(String s) {
		if (btState == 2 && s != null && s.length() != 0) {
			if (tx36n) {
				sendTx36Ticket(s);
			} else if (isPrinting()) {
				queueTicket(s);
			} else {
				printTicket(s);
			}
		}
	}

	public void sendToTc60(byte[] data, byte type) {
		int length;
		if (data != null) {
			// Prepends the type byte and sends on command 66, so type 'M' with data {1, 2} sends
			// the three bytes 'M', 1, 2.
			length = data.length;
		} else {
			length = 0;
		}
		byte[] packet = new byte[length + 1];
		packet[0] = type;
		if (length > 0) {
			System.arraycopy(data, 0, packet, 1, length);
		}
		length++;
		DebugLog.debug(TAG, "sendToTC60() " + ConversionUtils.bytesToHex(packet));
		onPacket((byte) 66, packet, length);
	}

	/**
	 * Handles comLink frames. Byte 3 is the type, and bytes 4 to nb-2 are copied into a buffer one
	 * byte longer, so the text s ends with a zero character. That is why version and NMEA text are
	 * cut short at the end.
	 */
	@Override
	public void onBytes(byte[] buffer, int nb) {
		if (nb >= 6 && buffer != null && buffer.length >= 6) {
			idleTicks = 0;
			deviceFound = 1;
			byte type = buffer[3];
			int size = nb - 5;
			// Rejects frames that claim more payload than the buffer holds.
			if (buffer.length - 4 <= size) {
				DebugLog.error(TAG,
						"ERROR: analizaTransmisionBT nb=" + nb + " obuffer.length=" + buffer.length + " obuffer=" + ConversionUtils.bytesToHex(buffer));
			} else {
				byte[] payload = new byte[size + 1];
				System.arraycopy(buffer, 4, payload, 0, size);
				String s = new String(payload);
				switch (type) {
					// Module replies on command 48, chosen by their first character.
					case 48:
						switch (s.charAt(0)) {
							case 'S':
								if (s != null) {
									DebugLog.debug(TAG, s);
								}
								break;
							case 'a':
								// Answers a0 for taximeter icon states 1, 4 and 6 and a1 for
								// any other state.
								switch (TDActivity.countA) {
									case 1:
									case 4:
									case 6:
										onPacket((byte) 0x30, "a0".getBytes(), 2);
										break;
									default:
										onPacket((byte) 0x30, "a1".getBytes(), 2);
										break;
								}
								break;
							// Answers with the app version and the trip id of the current map
							// item.
							case 'j': {
								DebugLog.debug(TAG, "j");
								String answer = "j," + BravoService.getAppVersion() + "," + mapController.getCurrent().getW2cTripId();
								DebugLog.debug(TAG, "PER_CPU> " + answer);
								onPacket((byte) 0x30, answer.getBytes(), answer.length());
								break;
							}
							// 22-byte answer: 'k', the 5 code bytes, then 16 key bytes. Only the
							// key length is logged, and nothing is sent unless the code has
							// exactly 5 bytes.
							case 'k': {
								DebugLog.debug(TAG, "k");
								byte[] packet = new byte[22];
								packet[0] = 'k';
								DeviceKey deviceKey = KeyProvider.getCurrent();
								if (deviceKey != null) {
									byte[] key = deviceKey.getKey();
									byte[] code = deviceKey.getCode();
									if (key != null && code != null && code.length == 5) {
										DebugLog.debug(TAG, "CODE[" + key.length + "]=" + ConversionUtils.bytesToHex(code));
										DebugLog.debug(TAG, "KEY[" + key.length + "]");
										System.arraycopy(code, 0, packet, 1, 5);
										System.arraycopy(key, 0, packet, 6, 16);
										DebugLog.debug(TAG, "PER_CPU> k[" + packet.length + "]");
										onPacket((byte) 0x30, packet, packet.length);
									} else {
										DebugLog.error(TAG, "ERROR: key is null");
									}
								}
								break;
							}
							case 'm':
								DebugLog.debug(TAG, "m");
								break;
							// Serial-number reply. With debug on, "s-0000001" makes the module
							// take the number in btName; otherwise a non-default hardware version
							// starts debug output.
							case 's':
								if (s != null && s.length() >= 9) {
									DebugLog.debug(TAG, s.substring(0, 9));
									if (DebugLog.isDebugEnabled() && s.startsWith("s-0000001")) {
										programBtName(TDActivity.btName);
									} else if (DebugLog.isDebugEnabled() && !hwVersion.equals(DEFAULT_VERSION)) {
										startDebug();
									}
								}
								break;
							// Version reply. TL needs "V 3.10". BT40 with the default hardware
							// needs V 2.30, or V 2.27 on meters other than TXD30; other hardware
							// needs V 3.26 or a higher first three digits. "V 0.00" and SK names
							// always pass. With btName of two characters or fewer, versionOk keeps
							// its earlier value.
							case 'v': {
								checkBtVersion(false);
								setBtState(btState, true);
								externalBtVersion = safeSubstring(s, 1, s.length() - 1);
								DebugLog.debug(TAG, "mVersionBTExterno=" + externalBtVersion);
								if (TDActivity.btName.length() > 2) {
									if (isTlName(TDActivity.btName)) {
										isTl = true;
										isBt40 = false;
										versionOk = externalBtVersion.contains("V 3.10");
									} else if (isBtName(TDActivity.btName)) {
										isBt40 = true;
										isTl = false;
										int indexOf = externalBtVersion.indexOf("H ");
										if (indexOf != -1) {
											indexOf += 2;
											if (indexOf + 1 < externalBtVersion.length()) {
												// The hardware version is what follows "H ", so "V
												// 3.31 H 2.00" gives "2.00", and 331 is at least
												// 326, so the firmware is accepted.
												hwVersion = externalBtVersion.substring(indexOf).trim();
											} else {
												hwVersion = DEFAULT_VERSION;
											}
										} else {
											hwVersion = DEFAULT_VERSION;
										}
										DebugLog.debug(TAG, "mBt40HwVersion=" + hwVersion);
										if (hwVersion.equals(DEFAULT_VERSION)) {
											versionOk = externalBtVersion.contains(VERSION_2_30);
											if (!versionOk && !isTxd30) {
												versionOk = externalBtVersion.contains(VERSION_2_27);
											}
										} else {
											versionOk = externalBtVersion.contains(VERSION_3_26);
											if (!versionOk && getNumVersion(externalBtVersion) >= getNumVersion(VERSION_3_26)) {
												versionOk = true;
											}
										}
									}
									if (!versionOk) {
										if (externalBtVersion.contains("V 0.00")) {
											versionOk = true;
										}
										if (isSkName(TDActivity.btName)) {
											sendFrameToActivity2(57, txStateText(txState));
											versionOk = true;
										}
									}
								}
								if (!versionOk) {
									String message = TDActivity.btName + "\n" + externalBtVersion + "\nUpdate Needed !!";
									DebugLog.debug(TAG, message);
									showMessage(message);
									// A rejected version starts the update. Programming mode is
									// entered directly with a 15-tick timeout, and clearing the
									// version text makes the tick ask again afterwards.
									if (startFirmwareUpdate()) {
										externalBtVersion = "";
										programTimeout = 15;
										btState = 4;
									}
									break;
								}
								String message = "Bluetooth: OK\n" + TDActivity.btName + "\n" + externalBtVersion;
								DebugLog.debug(TAG, message);
								showMessage(message);
								if (DebugLog.isDebugEnabled()) {
									askSerialNumber();
								}
								break;
							}
							default:
								break;
						}
						break;
					// GPS data is used only when GPS comes from Bluetooth. Sentences starting $GP,
					// $GN or $GL lose their last two characters before going to the tracker.
					case 50:
						if (TDActivity.isGpsFromBluetooth()) {
							if (s.startsWith("$GP") || s.startsWith("$GN") || s.startsWith("$GL")) {
								LocationTracker.setNmeaSentence(safeSubstring(s, 0, s.length() - 2));
							}
							agpsHelper.onDataReceived(buffer, nb);
						}
						break;
					// Firmware replies. 'B' starts the erase unless more than 250 sectors are
					// needed (an image of 512000 bytes or more), in which case the module is
					// reset. 'E' or 'G' followed by 'O' writes the next page; anything else stops
					// with state 0.
					case 52:
						DebugLog.debug(TAG, "PER_BOT< [" + nb + "] " + ConversionUtils.bytesToHex(buffer));
						if (buffer.length >= 5) {
							switch (buffer[4]) {
								case 'B':
									if (firmwareSectors + FIRST_FLASH_PAGE > MAX_FLASH_PAGE) {
										DebugLog.error(TAG, "PROGRAM TOO LARGE");
										onPacket((byte) 0x34, "R".getBytes(), 1);
										firmwareState = 5;
										break;
									}
									erasePages(FIRST_FLASH_PAGE, firmwareSectors + FIRST_FLASH_PAGE);
									break;
								case 'E':
									if (buffer[5] == 'O') {
										programFlashPage();
										break;
									}
									DebugLog.error(TAG, "ERROR ERASING BT");
									firmwareState = 0;
									break;
								case 'G':
									if (buffer[5] == 'O') {
										programFlashPage();
										break;
									}
									DebugLog.error(TAG, "ERROR PROGRAMMING BT");
									firmwareState = 0;
									break;
								default:
									break;
							}
						}
						break;
					case 54:
						if (hasError()) {
							DebugLog.debug(TAG, "PER_TXM< [" + nb + "] " + ConversionUtils.bytesToHexLimited(buffer, nb));
						}
						// Meter text goes to parseFrame, with the raw buffer for the byte-level
						// ':N', ':S' and LED reads.
						parseFrame(s, s.length(), buffer);
						break;
					case 57:
						if (hasError()) {
							DebugLog.debug(TAG, "PER_TXM_ESTAT< [" + nb + "] " + ConversionUtils.bytesToHexLimited(buffer, nb));
						}
						break;
					// Printer status; 'O' starts the next queued ticket when nothing is printing.
					case 65: {
						char status = (char) buffer[4];
						setStatusLpt(status);
						if (status == 'O' && !isPrinting() && !isTicketQueueEmpty()) {
							printTicket(nextQueuedTicket());
						}
						break;
					}
					case 66:
						switch (s.charAt(0)) {
							case 'E':
								// Forwards the payload after byte 3 to the central link, with the
								// number formed from bytes 1 and 2.
								if (payload.length > 4 && BravoService.centralLink != null) {
									long value = ConversionUtils.unsignedPairToLong(payload[1], payload[2]);
									byte[] data = new byte[payload.length - 3];
									System.arraycopy(payload, 3, data, 0, payload.length - 3);
									BravoService.centralLink.sendWithNumber(data, value);
								}
								break;
							case 'L':
								if (s.length() > 2) {
									DebugLog.debug(TAG, "TXD " + s.substring(1, s.length() - 1));
								}
								break;
							case 'M': {
								// Replies with the zone version followed by one line per zone: the
								// id as three digits, then the name. For example id 7 named
								// "Centro" adds "007Centro" and a newline.
								ZonesConfig zones = LocationTracker.getZoneTable();
								if (zones != null) {
									String text = BravoService.getZoneVersion();
									for (int i = 0; i < zones.getZoneCount(); i++) {
										Macrozona macrozona = zones.getZone(i);
										int id = macrozona.getId();
										String name = macrozona.getName();
										String line = text + String.format(Locale.US, "%03d", Integer.valueOf(id));
										String named = line + name;
										text = named + "\n";
									}
									if (text.length() > 3) {
										sendToTc60(text.getBytes(), (byte) 'M');
									}
								}
								break;
							}
							// Clears waitingTicketAck so the tick may print again, and passes the
							// rest of the text as the central link filter.
							case 'S':
								waitingTicketAck = false;
								if (BravoService.centralLink != null) {
									BravoService.centralLink.setFilter(s.substring(1));
								}
								break;
							case 'Z':
								// The three characters after 'Z' name a macrozone. Its zonas are
								// listed the same way, prefixed with that id as three digits.
								if (payload.length > 3) {
									byte[] digits = {'0', '0', '0'};
									digits[0] = payload[1];
									digits[1] = payload[2];
									digits[2] = payload[3];
									int macrozonaId = ConversionUtils.parseIntSafe(new String(digits));
									ZonesConfig zones = LocationTracker.getZoneTable();
									if (zones != null) {
										String text = String.format(Locale.US, "%03d", Integer.valueOf(macrozonaId));
										Macrozona macrozona = zones.getZone(zones.findZoneIndex(macrozonaId));
										for (int i = 0; i < macrozona.getZonaCount(); i++) {
											Zona zona = macrozona.getZona2(i);
											int id = zona.getId();
											String name = zona.getName();
											String line = text + String.format(Locale.US, "%03d", Integer.valueOf(id));
											String named = line + name;
											text = named + "\n";
										}
										if (text.length() >= 3) {
											sendToTc60(text.getBytes(), (byte) 'Z');
										}
									}
								}
								break;
							default:
								break;
						}
						break;
					case 69:
						switch (s.charAt(0)) {
							case 'A':
								// Sends byte 6, then bytes 7 and 8 each with its digit count, then
								// byte 9; values 1, 5, 12, 0 give "1152120".
								if (buffer.length >= 10) {
									sendFrameToActivity2(56, String.valueOf(buffer[6]) + digitCount(buffer[7]) + (int) buffer[7]
											+ digitCount(buffer[8]) + (int) buffer[8] + (int) buffer[9]);
								}
								break;
							case 'i':
								if (buffer.length >= 9) {
									sendFrameToActivity2(58, new StringBuilder(3).append((char) buffer[6]).append((char) buffer[7])
											.append((char) buffer[8]).toString());
								}
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The listener's isConnected returns agpsDone, the AGPS result, not the socket state.
	 */
	@Override
	public boolean isConnected() {
		return agpsDone;
	}

	/**
	 * Display text for a meter state number; 41 reads "Libre" like the other free states, and
	 * unknown numbers read "?".
	 */
	public String txStateText(int state) {
		String text = "?";
		switch (state) {
			case 0:
				text = "Error";
				break;
			case 1:
			case 10:
			case 11:
			case 21:
			case 40:
			case 51:
			case 60:
			case 70:
			case 80:
				text = "Libre";
				break;
			case 20:
				text = "Ocupado";
				break;
			case 30:
				text = "Pago";
				break;
			case 31:
			case 50:
				text = "OFF";
				break;
			case 41:
				text = "Libre";
				break;
			default:
				break;
		}
		return text;
	}

	public void sendFrame(byte command, byte[] data, int length) {
		// Writes only in state 2 or 4 and under lock. Empty data is skipped, and a true result
		// from writeBluetooth2 drops the state to 0.
		if (btState == 2 || btState == 4) {
			synchronized (lock) {
				if (outputStream != null && data.length > 0 && comLink.writeBluetooth2(outputStream, command, data, length, !isNoProtocol())) {
					setBtState(0, false);
				}
			}
		}
	}

	public void setPrinting(boolean value) {
		if (this.printing != value) {
			DebugLog.debug(TAG, "setPrinting() " + value);
			this.printing = value;
		}
	}

	/**
	 * True for TC60 and TXD70 meters, which keep tariff LED text raw in parseLedTariff.
	 */
	@Override
	public boolean isBusy() {
		return isTc60Flag() || isTxd70Flag();
	}

	/**
	 * Frame is STX 2, type, length high and low, data, checksum, ETX 3. The checksum XORs STX,
	 * type, both length bytes and the data, so type 73 with no data gives 02 49 00 00 4B 03. A
	 * write error drops the state to 0.
	 */
	public void sendFrameTx36(byte command, byte[] data, int length) {
		if (btState == 2 || btState == 4) {
			try {
				if (outputStream != null) {
					byte[] frame = new byte[length + 6];
					frame[0] = 2;
					frame[1] = command;
					frame[2] = (byte) (length / 256);
					frame[3] = (byte) (length % 256);
					byte checksum = (byte) (command ^ 2 ^ length / 256 ^ length % 256);
					int index = 4;
					int i = 0;
					while (i < length) {
						frame[index] = data[i];
						checksum ^= data[i];
						i++;
						index++;
					}
					frame[index] = checksum;
					frame[index + 1] = 3;
					synchronized (lock) {
						outputStream.write(frame, 0, frame.length);
					}
				}
			} catch (IOException e) {
				setBtState(0, false);
				DebugLog.error(TAG, "sendCharBluetoothTX36() Exception: " + e);
			}
		}
	}

	/**
	 * Always false, so the extra logging and the :K62 send after missed states do not run.
	 */
	@Override
	public boolean hasError() {
		return false;
	}

	/**
	 * Must be called before frames arrive, since both parsers write through taximeterData.
	 */
	public void createTaximeterData() {
		taximeterData = new TaximeterData();
	}

	public void resetTimer() {
		tickCount = 0;
	}

	/**
	 * Heartbeat that runs all timers. In programming mode it ends on success or on the page
	 * timeout. Otherwise it runs the device search, starts Bluetooth, clears btBusy once the
	 * adapter is enabled, and in state 2 runs the polling schedule. State 0 asks status on every
	 * tenth tick, which through onPacket starts a reconnect, and state 1 times out after 25 ticks.
	 */
	public void onTick() {
		tickCount++;
		if (tickCount >= 10000) {
			tickCount = 0;
		}
		if (connectAttempts < CONNECT_GUARD) {
			connectAttempts++;
		}
		if (retryDelay > 0) {
			retryDelay--;
		}
		if (btState == 4) {
			if (firmwareState == 5) {
				DebugLog.debug(TAG, "BT PGM: OK");
				showMessage("BT PGM: OK");
				closeSocket();
				setBtState(0, false);
			} else {
				if (programTimeout > 0) {
					programTimeout--;
				}
				if (programTimeout == 0) {
					DebugLog.debug(TAG, "BT PGM: ERROR TIMEOUT");
					showMessage("BT PGM: ERROR");
					setBtState(0, false);
				}
			}
		} else {
			if (discoveryTicks > 0) {
				if (deviceFound > 0) {
					discoveryTicks = 0;
					stopDiscovery();
				} else {
					discoveryTicks++;
					if (discoveryTicks > 15) {
						startDiscovery(adapter);
					}
				}
			}
			if (deviceFound > 0) {
				deviceFound++;
			}
			// In state 1 (out of service), Bluetooth is never started from here; it only keeps running if
			// started elsewhere.
			if (BravoService.currentState != 1 || btStarted.get()) {
				if (!btStarted.get()) {
					startBluetooth();
				} else {
					if (btState == 0 && btBusy) {
						BluetoothAdapter btAdapter = enableAdapter(false);
						if (btAdapter != null && btAdapter.isEnabled()) {
							btBusy = false;
						}
					}
					if (btState != 1) {
						if (btState == 2) {
							// More than 45 ticks without data drops the link.
							if (idleTicks > 45) {
								DebugLog.debug(TAG, "_timeoutSinRecibirDatosBluetooth=>45 -> disconnectBT");
								idleTicks = 0;
								disconnectBt();
							} else {
								idleTicks++;
								if (tx36n) {
									pollTx36(tickCount);
								} else if (externalBtVersion.length() == 0) {
									askBtVersion();
								} else {
									if (idleTicks >= 10 && idleTicks % 10 == 0) {
										askBtVersion();
									}
									if (isBtProtocolDevice() && firstInit) {
										sendLightState();
										firstInit = false;
									} else if (tickCount % 2 == 0) {
										if (TDActivity.isGpsFromBluetooth() && tickCount % 10 == 0) {
											sendGpsMode();
											runAgpsDownload();
										} else if (isNoProtocol()) {
											sendEscape();
										} else {
											if (!isTxd30) {
												askTxStatus();
											}
											// Tickets wait until the meter version is known and no
											// TC60 or TXD70 identity reply is outstanding.
											if (taximeterVersion.length() > 0 && !waitingTicketAck) {
												if (!isPrinting() && !isTicketQueueEmpty()) {
													printTicket(nextQueuedTicket());
												} else {
													sendEscape();
												}
											} else {
												askTaximeterVersion();
											}
										}
									} else if (statusPending && !isNoProtocol()) {
										askTariffLeds();
										statusPending = false;
									} else {
										askTxStatus();
									}
								}
							}
						} else if (tickCount % 10 == 0) {
							askTxStatus();
						}
					} else {
						connectWait++;
						if (connectWait > CONNECT_TIMEOUT) {
							setBtState(0, false);
							connectWait = 0;
							closeSocket();
						}
					}
				}
			}
		}
	}

	public boolean hasValidAddress() {
		return BluetoothAdapter.getDefaultAdapter() == null ? false : BluetoothAdapter.checkBluetoothAddress(btAddress);
	}

	/**
	 * Sets btStarted only once the adapter is enabled; when enable() is still pending, later ticks
	 * call this again. A btName starting with "TX36N" selects the framed protocol.
	 */
	public void startBluetooth() {
		if (hasValidAddress() && !btStarted.get()) {
			BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
			if (defaultAdapter != null) {
				if (!defaultAdapter.isEnabled()) {
					enableAdapter(true);
				}
				if (defaultAdapter.isEnabled() && !btStarted.get()) {
					btStarted.set(true);
					DebugLog.debug(TAG, "startBluetooth() _bluetoothStarted=true");
					if (TDActivity.btName.length() > 0) {
						tx36n = TDActivity.btName.startsWith("TX36N");
						showMessage(TDActivity.btName);
					}
					tickCount = 25;
				}
			}
		}
	}

	public void stopBluetooth() {
		// Clearing btStarted first ends both reader loops. The adapter is turned off only if the
		// app turned it on.
		btStarted.set(false);
		setBtState(0, false);
		closeSocket();
		stopDiscovery();
		if (isBtEnabledByApp()) {
			BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
			if (defaultAdapter != null) {
				if (defaultAdapter.isEnabled()) {
					DebugLog.debug(TAG, "BT.disable()");
					defaultAdapter.disable();
				}
				setBtEnabledByApp(false);
			}
		}
	}

	/**
	 * Also reports printing while a local printer shows status 'I', even after sendTicket has
	 * finished.
	 */
	public boolean isPrinting() {
		return !printing && localPrinter && getStatusChar() == 'I' ? true : printing;
	}

	public void onLowMemory() {
		DebugLog.error(TAG, "onLowMemory()");
	}

	/**
	 * Picks the image for a TL or BT40 module (other modules get none and false is returned),
	 * measures it with available() and resets the address and offset. It then sends 'B'; the
	 * module's 'B' reply starts the erase. For example a 30000-byte image needs 15 sectors and
	 * erases pages 4 to 19.
	 */
	public boolean startFirmwareUpdate() {
		try {
			int resource;
			if (isTl) {
				resource = ifac.td.taxi.R.raw.tl70;
			} else if (isBt40) {
				if (hwVersion.equals(DEFAULT_VERSION)) {
					DebugLog.debug(TAG, "bt40");
					resource = ifac.td.taxi.R.raw.bt40;
				} else {
					DebugLog.debug(TAG, "bt40_ah");
					resource = ifac.td.taxi.R.raw.bt40_ah;
				}
			} else {
				resource = 0;
			}
			if (resource != 0) {
				if (firmwareStream != null) {
					firmwareStream.close();
				}
				firmwareStream = service.getResources().openRawResource(resource);
				firmwareSize = firmwareStream.available();
				firmwareSectors = firmwareSize / 2048 + 1;
				DebugLog.debug(TAG, "sizeOfInputStream=" + firmwareSize + " sectors=" + firmwareSectors);
				flashAddress = 134225920;
				flashOffset = 0;
				firmwareState = 4;
				onPacket((byte) 0x30, "B".getBytes(), 1);
				return true;
			}
		} catch (Exception e) {
			DebugLog.error(TAG, "File Not Found " + e);
		}
		return false;
	}

	public void requestLightState() {
		// Only protocol meters with light control re-send the light state.
		if (!isNoProtocol() && TDActivity.hasLightControl()) {
			firstInit = true;
		}
	}

	/**
	 * Background AGPS preparation started by runAgpsDownload through execute(). onPostExecute
	 * clears agpsRunning, and agpsDone is set only when prepareAgpsData succeeds.
	 */
	private class AgpsDownloadTask extends AsyncTask {
		protected Integer download(Integer... integers) {
			boolean useTrimble = false;
			boolean useSkytraq = true;
			Integer result = -1;
			try {
				FileHelper files = new FileHelper();
				// For GPS types F and T, the data set is downloaded when its almanac file is over
				// 12 hours old or its ephemeris over 1 hour. For type S, a download happens when
				// the ephemeris file is over 1 hour old. Otherwise the stored files are only
				// prepared. The returned result is always -1.
				if (!GpsController.getGpsType().equals("F") && !GpsController.getGpsType().equals("T")) {
					if (!GpsController.getGpsType().equals("S") || files.getFileAgeHours("", "Eph_4_Rom.dat") <= 1L) {
						useSkytraq = false;
					}
				} else {
					useTrimble = files.getFileAgeHours("", "alm_mtk.nmea") > 12L;
					if (files.getFileAgeHours("", "ephm_mtk.nmea") > 1L) {
						useTrimble = true;
					}
					useSkytraq = false;
				}
				if (useTrimble) {
					DebugLog.info(TAG, "downloadAgpsData");
					if (agpsHelper.agpsBuilder.downloadAgpsData("TRIMBLE")) {
						if (!agpsHelper.agpsBuilder.prepareAgpsData("TRIMBLE")) {
							DebugLog.debug(TAG, "Trimble Not a valid almanack");
						} else {
							agpsDone = true;
						}
					}
				} else if (useSkytraq) {
					DebugLog.info(TAG, "downloadAgpsData");
					if (agpsHelper.agpsBuilder.downloadAgpsData("SKYTRAQ")) {
						if (!agpsHelper.agpsBuilder.prepareAgpsData("SKYTRAQ")) {
							DebugLog.debug(TAG, "SKYTRAQ Not a valid eph");
						} else {
							agpsDone = true;
						}
					}
				} else {
					DebugLog.debug(TAG, "AGPS download not needed");
					if (!GpsController.getGpsType().equals("F") && !GpsController.getGpsType().equals("T")) {
						if (GpsController.getGpsType().equals("S")) {
							if (!agpsHelper.agpsBuilder.prepareAgpsData("SKYTRAQ")) {
								DebugLog.debug(TAG, "SKYTRAQ Not a valid eph");
							} else {
								agpsDone = true;
							}
						}
					} else if (!agpsHelper.agpsBuilder.prepareAgpsData("TRIMBLE")) {
						DebugLog.debug(TAG, "Trimble Not a valid almanack");
					} else {
						agpsDone = true;
					}
				}
			} catch (Exception e) {
				DebugLog.error(TAG, e.getMessage());
			}
			return result;
		}

		protected void onFinished(Integer result) {
			agpsRunning = false;
		}

		protected void onProgress(Integer... integers) {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return download((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onFinished((Integer) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			onProgress((Integer[]) values);
		}
	}

	/**
	 * Last values read from the meter. parseService fills it from text replies and
	 * parseServiceData from TX36 frames, while parseServiceShort and parseCounters refresh only
	 * the running totals.
	 */
	public class TaximeterData {
		public int serviceNumber;
		public int race;
		public int supplements;
		public int partialD;
		public int partialE;
		public int partialF;
		public int partialG;
		public int partialH;
		public int counterI;
		public int decimals;
		public int counterK;
		public long counterLong;
		public String startCode = "";
		public String endCode = "";

		TaximeterData() {
		}

		/**
		 * Same digit order as parseDecimal: the first character is the units digit.
		 */
		private int parseDigits(String buf) {
			int i = 0;
			int len = buf.length();
			int exp = 1;
			int value = 0;
			while (i < len) {
				value += (buf.charAt(i) - '0') * exp;
				i++;
				exp *= 10;
			}
			return value;
		}

		/**
		 * Analyze the version of the Taximeter
		 */
		public String parseVersion(StringBuilder buffer) {
			// Character 4 is the model digit, which also sets the model flags; TC60 and TXD70 send
			// their identity and wait for its reply. Characters 5 to 13 are low, high and serial,
			// each read units first, so "05", "02" and "12345" give "54321 V 20.50". An unknown
			// model keeps the earlier flags.
			if (buffer.length() < 14) {
				DebugLog.error(TAG, "ERROR: TX version TOO SHORT " + buffer.length());
				return "";
			}
			DebugLog.debug(TAG, "rcvVersionFromTaximeter() " + buffer);
			String local;
			switch (parseDigits(buffer.substring(4, 5))) {    // taximeter model
				case 1: // TX52
					local = "TX52-";
					isTxd30 = false;
					setTc60(false);
					setTxd70(false);
					localPrinter = true;
					break;
				case 2: // TX40
					local = "TX40-";
					isTxd30 = false;
					setTc60(false);
					setTxd70(false);
					break;
				case 3: // TXD30
					local = "TXD30-";
					isTxd30 = true;
					setTc60(false);
					setTxd70(false);
					break;
				case 4: // TC60
					local = "TC60-";
					isTxd30 = false;
					setTc60(true);
					setTxd70(false);
					waitingTicketAck = true;
					sendTcIdentity();
					break;
				case 5: // TXD70
					local = "TXD70-";
					isTxd30 = false;
					setTc60(false);
					setTxd70(true);
					waitingTicketAck = true;
					sendTcIdentity();
					break;
				case 6: // TX80
					local = "TX80-";
					isTxd30 = false;
					setTc60(false);
					setTxd70(false);
					break;
				default:
					local = "UNKWN-";
					break;
			}
			int lowVersion = parseDigits(buffer.substring(5, 7));
			int highVersion = parseDigits(buffer.substring(7, 9));
			local += String.format("%05d V %02d.%02d", Integer.valueOf(parseDigits(buffer.substring(9, 14))),
					Integer.valueOf(highVersion), Integer.valueOf(lowVersion));
			return local;
		}

		/**
		 * send TC Identity
		 */
		public void sendTcIdentity() {
			// Sends 'S' followed by the first three characters of the default sequence through
			// service.eventSink. It sends 'S' alone when the sequence is shorter or null, and
			// nothing when the service or sink is unset.
			String sequence = TDActivity.DEFAULT_SEQUENCE;
			if (service != null && service.eventSink != null) {
				if (sequence != null && sequence.length() >= 3) {
					byte[] packet = new byte[3];
					packet[0] = (byte) sequence.charAt(0);
					packet[1] = (byte) sequence.charAt(1);
					packet[2] = (byte) sequence.charAt(2);
					service.eventSink.sendToTc60(packet, (byte) 'S');
				} else {
					service.eventSink.sendToTc60(null, (byte) 'S');
				}
			}
		}

		/**
		 * Analyze Service data
		 */
		public void parseServiceData(String s) {
			// TX36 record of at least 86 characters. Supplements sum three 8-character amounts, E
			// to H are 0, and decimals are fixed at 2. Each code is built from two-character
			// fields with their characters swapped: "21" at 76, "43" at 74 and common parts "65",
			// "87", "09" give start code "1234567890".
			if (s.length() < 86) {
				DebugLog.error(TAG, "ERROR: SERVICE DATA TOO SHORT " + s.length());
				return;
			}
			serviceNumber = ConversionUtils.parseIntSafe(s.substring(48, 56));
			counterLong = 0;
			race = ConversionUtils.parseIntSafe(s.substring(0, 8));
			partialD = ConversionUtils.parseIntSafe(s.substring(8, 16)) + ConversionUtils.parseIntSafe(s.substring(16, 24))
					+ ConversionUtils.parseIntSafe(s.substring(24, 32));
			partialE = 0;
			partialF = 0;
			partialG = 0;
			partialH = 0;
			supplements = partialD + partialE + partialF + partialG + partialH;
			counterI = ConversionUtils.parseIntSafe(s.substring(40, 48));
			decimals = 2;

			// two-digit fields come with their digits swapped
			String field72 = s.substring(72, 74);
			String field66 = s.substring(66, 68);
			String field68 = s.substring(68, 70);
			String field74 = s.substring(74, 76);
			String field76 = s.substring(76, 78);
			String field78 = s.substring(78, 80);
			String field80 = s.substring(80, 82);
			String common = field68.substring(1, 2) + field68.substring(0, 1) + field66.substring(1, 2) + field66.substring(0, 1)
					+ field72.substring(1, 2) + field72.substring(0, 1);
			endCode = field80.substring(1, 2) + field80.substring(0, 1) + field78.substring(1, 2) + field78.substring(0, 1) + common;
			startCode = field76.substring(1, 2) + field76.substring(0, 1) + field74.substring(1, 2) + field74.substring(0, 1) + common;

			DebugLog.debug(TAG, "numServei=" + serviceNumber + " carrera=" + race + " suplements=" + supplements + " INI:" + startCode + " FIN:" + endCode);
		}

		/**
		 * Short record: counterK from the first 8 characters and supplements from three more
		 * 8-character fields; shorter input is only logged.
		 */
		public void parseServiceShort(String s) {
			if (s.length() < 32) {
				DebugLog.error(TAG, "ERROR: SERVICE DATA TOO SHORT " + s.length());
			} else {
				counterK = ConversionUtils.parseIntSafe(s.substring(0, 8));
				supplements = ConversionUtils.parseIntSafe(s.substring(8, 16)) + ConversionUtils.parseIntSafe(s.substring(16, 24))
						+ ConversionUtils.parseIntSafe(s.substring(24, 32));
			}
		}

		/**
		 * Analyze Service data
		 */
		public void parseService(StringBuilder buf) {
			// Text record of at least 133 characters. All fields are at fixed offsets and read
			// units first; counterLong is the pair-swapped hex counter, and the codes are copied
			// as they are.
			if (buf.length() < 133) {
				DebugLog.error(TAG, "ERROR: SERVICE DATA TOO SHORT " + buf.length());
				return;
			}
			serviceNumber = parseDigits(buf.substring(122, 130));
			counterLong = parseRawCounter(buf);
			race = parseDigits(buf.substring(5, 11));
			partialD = parseDigits(buf.substring(11, 15));
			partialE = parseDigits(buf.substring(15, 19));
			partialF = parseDigits(buf.substring(19, 23));
			partialG = parseDigits(buf.substring(23, 27));
			partialH = parseDigits(buf.substring(27, 33));
			supplements = partialD + partialE + partialF + partialG + partialH;
			counterI = parseDigits(buf.substring(55, 61));
			decimals = parseDigits(buf.substring(54, 55));
			endCode = buf.substring(44, 54);    // fin
			startCode = buf.substring(34, 44);    // ini

			DebugLog.debug(TAG, "numServei=" + serviceNumber + " carrera=" + race + " suplements=" + supplements + " INI:" + startCode + " FIN:" + endCode + " decimales=" + decimals);
			DebugLog.debug(TAG, "rcvServiceFromTaximeter()=" + buf);
		}

		/**
		 * Analyze Counters data
		 */
		public void parseCounters(StringBuilder buf) {
			// Counter and supplements from the :K11 line; shorter lines leave the previous values.
			if (buf.length() >= 14) {
				counterK = parseDigits(buf.substring(4, 10));
				supplements = parseDigits(buf.substring(10, 14));
			}
		}
	}
}
