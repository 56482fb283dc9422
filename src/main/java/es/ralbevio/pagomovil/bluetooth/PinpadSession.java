/*
 * Runs a Bluetooth RFCOMM session with a pinpad and turns its messages into PinpadCallback events.
 * enable() picks an address (given, or the first matching bonded device), connects with up to
 * three attempts, wraps the socket in a PinpadThread, runs the 2000/2050 configuration handshake
 * and reports onReady. Incoming messages reach the listener, which dispatches by id to callbacks,
 * to a canned fake-host responder, or to a chunked firmware upload. Most work runs on new threads
 * that each lock the session instance, so those tasks run one at a time. The listener itself takes
 * no lock, which lets it update configState and pinpadConfig while a locked task polls them.
 */
package es.ralbevio.pagomovil.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import es.ralbevio.pagomovil.App;
import es.ralbevio.pagomovil.pinpad.Message2;
import es.ralbevio.pagomovil.pinpad.PinpadThread;
import es.ralbevio.pagomovil.service.PinpadService;
import es.ralbevio.pagomovil.util.HexCodec;
import es.ralbevio.pagomovil.util.SpacedHexCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

/**
 * One instance per pinpad connection. The active flag gates every callback made from background
 * tasks, so after disable() queued work finishes silently.
 */
public class PinpadSession {
	/**
	 * Results of queryConfiguration; enable() puts the number as a single leading digit of the
	 * pinpadInfo string given to onReady.
	 */
	public static final int CONFIG_OUTDATED      = 0;
	public static final int CONFIG_CURRENT       = 1;
	public static final int CONFIG_UNSUPPORTED   = 2;
	public static final int CONFIG_UNKNOWN       = 3;
	public static final int CONFIG_ERROR         = -1;
	/**
	 * Not a public result but a configState value, set when a 2010 reply names an app type other
	 * than the two below; queryConfiguration maps it to CONFIG_UNKNOWN.
	 */
	private static final int APP_TYPE_OTHER		 = 4;
	/**
	 * App types read from characters 22..25 of the 2010 reply; loadUpdateFile picks its raw
	 * resource from them.
	 */
	private static final int PRODUCTION_APP_TYPE = 215;
	private static final int DEVELOPMENT_APP_TYPE = 255;
	private static int pinpadAppType;
	/**
	 * Static upload state shared by startFirmwareUpdate, which fills the image and length, and the
	 * 4011/4012 handler, which advances updatePosition one chunk per pinpad reply.
	 */
	public static byte[] firmwareImage;
	public static int updatePosition = 0;
	public static int updateLength = 0;
	/**
	 * Handshake progress written by the listener and polled by queryConfiguration. It reuses
	 * several numbers: 0 (STATE_IDLE) means waiting, 1 and 3 come from a 2010 reply, 4 is
	 * APP_TYPE_OTHER, and 2 means a 2060 reply arrived.
	 */
	private static volatile int configState;
	/**
	 * Counts total connection attempts, not extra ones: three tries in all.
	 */
	private static final int MAX_CONNECT_RETRIES = 3;
	private static final int STATE_IDLE = 0;
	private static final int STATE_DONE = 2;
	private static final int STATE_BUSY = 1;
	/**
	 * Upper bound on firmware bytes per 4002 packet; the last packet carries the remainder.
	 */
	private static final int MAX_PACKET_SIZE = 1000;
	private PinpadThread connection;
	Context context;
	private BluetoothAdapter bluetoothAdapter;
	private PinpadCallback callback;
	/**
	 * Cleared by disable(); background tasks and wait loops check it to stop early.
	 */
	private volatile boolean active;
	/**
	 * True while connecting or while a transaction or raw send is in progress. sendPaymentMessage
	 * and sendRawMessage do nothing while it is set; onReady, a 6100 message or setBusy clear it.
	 */
	private boolean busy;
	private String address;
	private boolean fakeNetwork;
	/**
	 * Copied into two of the canned fake-host replies at byte offset 43.
	 */
	private byte[] payload;
	/**
	 * Data string of the latest 2010 or 2060 reply. After a successful handshake it is appended to
	 * the flag digit passed to onReady.
	 */
	private volatile String pinpadConfig;
	/**
	 * Header followed by prefix and then a timestamp forms the data of both the 2000 and 2050
	 * requests.
	 */
	private final String configHeader = "0180";
	private String configPrefix = "0180";

	/**
	 * Receives all session events; most calls come from background threads after an active check.
	 */
	public interface PinpadCallback {
		void onReady(String pinpadInfo);

		void onDisabled(int errorCode);

		void onStatus(int status);

		void onTransactionEnd(String result);

		void onDataReceived(byte[] result);
		
		void onDisplay(String message);

		void onTransactionConfirmation(String result);

		void onStatusMessage(String message);

		void onMagstripeData(byte[] tarjeta);

		void onUpdateProgress(int status, String message);
	}

	/**
	 * Created with the Looper of the thread that builds the session, so construction must happen
	 * on a thread that has one. It is used only to schedule the firmware-update timeout.
	 */
	final Handler handler = new Handler();

	/**
	 * Each task gets its own thread but holds the session monitor while running. A task queued
	 * from inside another task therefore starts only after the outer one returns. The order in
	 * which waiting threads get the lock is not fixed.
	 */
	private void runInBackground(final Runnable task) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (PinpadSession.this) {
					task.run();
				}
			}
		}).start();
	}

	/**
	 * Reads until end of stream and returns every byte. A read error propagates and leaves the
	 * stream open for the caller to close.
	 */
	private static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[40096];
		int bytesRead;

		while ((bytesRead = input.read(buffer)) != -1)
			output.write(buffer, 0, bytesRead);

		output.flush();
		return output.toByteArray();
	}

	/**
	 * Returns the address of the first bonded device whose name, after its first two characters,
	 * parses as a long. When a serial number is given, the name must also equal it ignoring case.
	 * Example: "AB12345" passes because "12345" parses; "AB" fails because the empty rest throws
	 * NumberFormatException; "A" fails through StringIndexOutOfBoundsException. Returns null when
	 * nothing matches, and enable() then reports reason 17 because checkBluetoothAddress rejects
	 * null.
	 */
	private String findBondedAddress(String btSerialNumber) {
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

		for (BluetoothDevice device : devices) {
			String btName = device.getName();

			if (btSerialNumber != null) {
				App.logInfo("btSerialNumber = " + btSerialNumber
						+ " linkedBtSN = " + btName);
				if (!btSerialNumber.equalsIgnoreCase(btName))
					continue;
			}
			// Only reached for a null name when no serial was given, since equalsIgnoreCase(null)
			// already skipped it otherwise.
			if (btName == null)
				continue;

			try {
				Long.parseLong(btName.substring(2));

			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
				continue;
			}

			return device.getAddress();
		}

		return null;
	}

	/**
	 * Turns every two hex digits into one char; "5055" gives "PU". The input must have an even
	 * length, or the last substring throws.
	 */
	private String hexToString(String txtInHex) {
		StringBuilder txt = new StringBuilder();
		for (int i = 0; i < txtInHex.length(); i += 2) {
			txt.append((char) Integer.parseInt(txtInHex.substring(i, i + 2), 16));
		}
		return txt.toString();
	}

	/**
	 * Stands in for the payment host. It picks a canned reply from the request's byte 12, byte 13
	 * and bytes 22..24, then sends it back to the pinpad. The conditions exclude each other, so at
	 * most one reply is built; when none matches, nothing is sent. A request shorter than 25 bytes
	 * throws out to the listener.
	 */
	private void handleFakeHostRequest(Message2 request) {
		byte[] rawRequest = request.getRaw();
		int primaryAccountNumberLen = rawRequest[12] & 0xff;
		int primaryAccountNumberFormat = rawRequest[13] & 0xff;
		int byte22 = rawRequest[22] & 0xff;
		int byte23 = rawRequest[23] & 0xff;
		int byte24 = rawRequest[24] & 0xff;

		byte[] fakeResponse = null;

		if (primaryAccountNumberLen == 0x14 && primaryAccountNumberFormat == 0x20) {
			// Spaces only group the digits and are removed before decoding.
			fakeResponse = HexCodec.fromHexString("3730303030 303931 56303036 1430 201002000AC00201400000 150508130021 303030343932202020202020 0000 3530363134303039323932202020203031353739333738382E3630312E30 11223344556677889910111213141516"
					.replace(" ", ""));
		}

		if (primaryAccountNumberLen == 0x12 && primaryAccountNumberFormat == 0 && byte22 == 0 && byte23 == 0 && byte24 == 0) {
			fakeResponse = HexCodec.fromHexString("3730 3030 3031 3335 563030361210703000000ec00201162a2a2a2a2a2a2a2a2a2a2a2a303734330000000000000000010000049212062918192930303034393220202020202036373736343320010035303331313030323439302020202030333038393439393220202020202000168a023030910ae24eba274d6cfc0430300e6fde6020202020"
			        .replace(" ", ""));

			// System.arraycopy checks bounds before copying. A null or oversized payload therefore
			// throws, the exception is ignored, and the canned bytes go out unchanged.
			try {
				System.arraycopy(payload, 0, fakeResponse, 43, payload.length);
			} catch (Exception e) {
				;
			}
		}

		if (primaryAccountNumberLen == 0x15 && primaryAccountNumberFormat == 0 && byte22 == 0x93 && byte23 == 0 && byte24 == 0) {
			fakeResponse = HexCodec.fromHexString("3730 30303032 30351510 20100000 0ad00001 93000012 06281157 45303030 34383820 20202020 20000035 30333131 30303234 39302020 20203033 30383934 39393220 20202020 2001241c 4f502e20 494e4943 494f3a20 30303034 38370a0a 1c32382e 30362e31 32203131 3a353220 30303034 38372056 454e5441 20202020 200d0a1c 20343932 3136372a 2a2a2a2a 2a303734 33202020 20202020 20202020 302c3031 20455552 0d0a1c2a 2a2a2046 696e202a 2a2a2020 20202020 20202020 20202020 0a0a0c41 75918d20 202020"
			        .replace(" ", ""));
		}

		if (primaryAccountNumberLen == 0x12 && primaryAccountNumberFormat == 0 && byte22 == 0x20 && byte23 == 0 && byte24 == 0) {
			fakeResponse = HexCodec.fromHexString("3730 30303031 3137 56303036 1210 70300000 0ec00001 162a2a2a 2a2a2a2a 2a2a2a2a 2a2a2a2a 2a303734 33200000 00000000 00010000 04941206 29182439 30303034 39342020 20202020 36373736 34332001 04353033 31313030 32343930 20202020 30333038 39343939 32202020 20202037 7a082720 202020"
			        .replace(" ", ""));

			try {
				System.arraycopy(payload, 0, fakeResponse, 43, payload.length);
			} catch (Exception e) {
				;
			}
		}

		if (primaryAccountNumberLen == 0x12 && primaryAccountNumberFormat == 0 && byte22 == 0x30 && byte23 == 0 && byte24 == 0) {
			fakeResponse = HexCodec.fromHexString("3730 30303031 31331210 70300000 0EC00001 162A2A2A2A2A2A2A2A2A2A2A2A3030313100000000000000000500029821120711091857303032363433202020202020303135323330200000353033313130303230313220202020303135373738383134202020202020F73E943220202020"
			        .replace(" ", ""));
		}

		// Sent through sendMessageToPinpad2, so the reply leaves on its own thread once the
		// session lock is free.
		if (fakeResponse != null) {
			Message2 msgFake = Message2.parse(fakeResponse);
			byte[] data = msgFake.getData();

			App.logDebug("[Fake Network->Service]: (" + (data.length)
					+ " bytes) " + HexCodec.toHexString(data));

			sendMessageToPinpad2(msgFake);
		}
	}
	
	/**
	 * Two-step handshake run inside enable's locked task. It sends 2000 and polls every 50 ms for
	 * up to about one second for the 2010 answer. If that answer reports spec version 16 with a
	 * known app type, it sends 2050 and waits the same way for 2060, then compares the app
	 * version. Returns CONFIG_ERROR after calling disableWithReason, so enable() stops without
	 * onReady.
	 */
	private int queryConfiguration() {
		int pinpadAppUpdatingFlag = CONFIG_ERROR;
		App.logInfo("Getting configuration from Pinpad...");
		// Se envía un 2000 y, según la respuesta, un 2050.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		// yyyyMMddHHmmss gives 14 digits, so the data is 8 header and prefix characters plus 14,
		// 22 in all.
		String strDate = dateFormat.format(new Date());
		String fullConfigPrefix = configHeader.concat(configPrefix);
		String data = fullConfigPrefix.concat(strDate);

		App.logDebug("enviamos data: " + data);
		// Reset before sending, since the reply can arrive before the loop starts and a state left
		// over from an earlier handshake would end the wait at once.
		configState = STATE_IDLE;

		Message2 msg = new Message2(2000, data);
		App.logDebug("sendMessage CONFIG start");
		// Sent directly instead of through sendMessageToPinpad2. That method's thread would wait
		// for the lock this enable task holds, so the request would leave only after the loop
		// below had timed out.
		connection.sendMessage(msg);
		App.logDebug("sendMessage CONFIG end");
		long timeout = System.currentTimeMillis() + 1000L;

		App.logInfo("while en config mConfig start");
		while (configState == STATE_IDLE) {
			if (!active) {
				App.logInfo("while en config mActive = false");
				App.logInfo("status disable pinpadservice start");
				disableWithReason(12);
				App.logInfo("status disable pinpadservice end");
				return pinpadAppUpdatingFlag;
			} else if (timeout < System.currentTimeMillis()) {
				App.logError("Get configuration failed: "
						+ "Operation timeout");
				App.logInfo("status disable pinpadservice start");
				disableWithReason(14);
				App.logInfo("status disable pinpadservice end");
				return pinpadAppUpdatingFlag;
			}
			SystemClock.sleep(50L);
			App.logInfo("Waiting for response...");
		}

		App.logInfo("while en config mConfig end");

		// CONFIG_CURRENT here means the 2010 reply was short, unparsable or not spec 16; the
		// method then returns CONFIG_UNSUPPORTED and skips 2050.
		if (configState == CONFIG_CURRENT)
			pinpadAppUpdatingFlag = CONFIG_UNSUPPORTED;
		else if (configState == APP_TYPE_OTHER) {

			pinpadAppUpdatingFlag = CONFIG_UNKNOWN;
		} else {
			// Envío del segundo 2050
			Message2 secondmsg = new Message2(2050, data);
			App.logDebug("sendMessage CONFIG start");
			connection.sendMessage(secondmsg);
			App.logDebug("sendMessage CONFIG end");
			// A fresh one-second deadline for the 2060 answer.
			timeout = System.currentTimeMillis() + 1000L;

			App.logInfo("while en config mConfig start");
			while (configState != CONFIG_UNSUPPORTED) {
				if (!active) {
					App.logInfo("while en config mActive = false");
					App.logInfo("status disable pinpadservice start");
					disableWithReason(12);
					App.logInfo("status disable pinpadservice end");
					return CONFIG_ERROR;
				} else if (timeout < System.currentTimeMillis()) {
					App.logError("Get configuration 2050 failed: "
							+ "Operation timeout");
					// Unlike the first wait, a timeout here does not disable the session. enable()
					// goes on and reports the outdated flag through onReady.
					return CONFIG_OUTDATED;
				}
				SystemClock.sleep(50L);
				App.logInfo("Waiting for response...");
			}
			App.logVerbose("pinpad config 2050 = " + pinpadConfig);

			try {
				// Characters 44..50 hold a six-digit version compared numerically with 102510;
				// "102509" gives OUTDATED and "102510" gives CURRENT. Any failure, including a
				// string shorter than 50 characters or a null config, lands in the catch and
				// yields UNSUPPORTED.
				if (pinpadConfig.length() >= 46) {
					int pinpad_app_version = Integer
							.parseInt(pinpadConfig.substring(44, 50));
					App.logVerbose("Pinpad app version = " + pinpad_app_version);
					if (pinpad_app_version < Integer.parseInt("102510"))
						pinpadAppUpdatingFlag = CONFIG_OUTDATED;
					else
						pinpadAppUpdatingFlag = CONFIG_CURRENT;
				} else {
					pinpadAppUpdatingFlag = CONFIG_UNSUPPORTED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				pinpadAppUpdatingFlag = CONFIG_UNSUPPORTED;
			}
		}
		return pinpadAppUpdatingFlag;
	}
	
	/**
	 * Loads the raw resource chosen by the app type from the last 2010 reply. Returns null for any
	 * other type, and throws IOException when the resource cannot be opened; getIdentifier returns
	 * 0 for a missing name, and the open then throws.
	 */
	private byte[] loadUpdateFile() throws IOException {
		byte[] file = null;
		String updateFileName = "";
		InputStream stream = null;
		
		App.logDebug("pinpad_app_type = " + pinpadAppType);
		
		if (pinpadAppType == DEVELOPMENT_APP_TYPE) {
			App.logDebug("DEVELOPMENT PINPAD APP");
			updateFileName = "pinpadappdevelopment";
		} else if (pinpadAppType == PRODUCTION_APP_TYPE) {
			App.logDebug("PRODUCTION PINPAD APP");
			updateFileName = "pinpadappproduction";
		}
		else {
			App.logDebug("Wrong pinpad app type");
			return file;
		}

		try {
			stream = context.getResources().openRawResource(
					context.getResources().getIdentifier(updateFileName, "raw",
							context.getPackageName()));
		} catch (Exception e) {
			Log.w("fis", "Exception: " + e.getMessage());
		}

		if (stream == null)
			throw new IOException("cannot find resource");

		try {
			file = readAll(stream);
		} finally {
			// Closed even when reading fails.
			stream.close();
		}

		return file;
	}

	/**
	 * Only stores its arguments; no Bluetooth I/O happens until enable(). The adapter may be null
	 * on hardware without Bluetooth, and enable() checks for that.
	 */
	public PinpadSession(Context context, PinpadCallback callback,
			String address, boolean fakeNetwork) {
		super();

		App.logDebug("BT getDefaultAdapter START");
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		App.logDebug("BT getDefaultAdapter END");
		this.callback = callback;
		this.address = address;
		this.fakeNetwork = fakeNetwork;
		this.context = context;

	}

	public String getAddress() {
		return this.address;
	}

	/**
	 * Reports only while active and then disables, so repeated failures raise one onDisabled. It
	 * is synchronized on the same monitor as background tasks, and the lock is reentrant when
	 * called from them.
	 */
	public synchronized void disableWithReason(int errorCode) {
		if (active) {
			App.logWarning("Disable with reason");
			callback.onDisabled(errorCode);
			disable();
		}
	}
	
	/**
	 * Claims busy on the calling thread and sends in the background; while busy, the message is
	 * dropped with no callback.
	 */
	public void sendPaymentMessage(final Message2 message) {

		if (busy == false) {
			busy = true;
			runInBackground(new Runnable() {
				public void run() {
					App.logError("beginPaymentTransaction sendMessageToPinpad(msg) start");
					sendMessageToPinpad2(message);
					App.logError("beginPaymentTransaction sendMessageToPinpad(msg) end");
				}
			});
		}

	}

	/**
	 * Everything after the flag updates runs on a background task that holds the session lock
	 * through connection and handshake. Each failure ends in disableWithReason with its own reason
	 * code.
	 */
	public void enable(final String btSerialNumber) {
		// Set before the task starts so its active checks pass; busy stays true until onReady.
		active = true;
		busy = true;

		runInBackground(new Runnable() {
			public void run() {
				if (bluetoothAdapter == null) {
					App.logError("Bluetooth is not supported");
					PinpadSession.this
							.disableWithReason(15);
					App.logError("disable pinpadservice finish STATUS_ERROR_BLUETOOTH_NOT_SUPPORTED");
					return;
				}
				if (!bluetoothAdapter.isEnabled()) {
					App.logError("Bluetooth is not enabled");
					PinpadSession.this
							.disableWithReason(16);
					App.logError("disable pinpadservice finish STATUS_ERROR_BLUETOOTH_NOT_ENABLED");
					return;
				}
				// The looked-up address is stored, so later enable() calls reuse it without
				// searching again.
				if (address == null) {
					App.logError("findBthAddr start");
					address = findBondedAddress(btSerialNumber);
					App.logError("findBthAddr end");
				}
				if (BluetoothAdapter.checkBluetoothAddress(address)) {
					App.logDebug("Connecting to " + address + "...");

					BluetoothSocket socket;
					int retries = MAX_CONNECT_RETRIES;

					do {
						if (!active){
							App.logDebug("mActive not active");
							return;
						}
							

						// Decremented before each attempt: 3, then 2, 1, 0. A failure on the third
						// attempt sees 0 and gives up with reason 14.
						--retries;

						App.logDebug("Create bluetooth socket");

						try {
							UUID serialPortServiceClass = UUID
									.fromString("00001101-0000-1000-8000-00805F9B34FB");
							App.logDebug("mAdapter.getRemoteDevice(mBthAddr) start");
							BluetoothDevice device = bluetoothAdapter
									.getRemoteDevice(address);
							App.logDebug("mAdapter.getRemoteDevice(mBthAddr) finish + device.createRfcommSocketToServiceRecord");
							socket = device
									.createRfcommSocketToServiceRecord(serialPortServiceClass);
							App.logDebug("device.createRfcommSocketToServiceRecord end");
						} catch (IOException e) {
							App.logDebug("disable STATUS_ERROR_FAILED_TO_CREATE_BLUETOOTH_SOCKET");
							PinpadSession.this
									.disableWithReason(18);
							App.logDebug("disable STATUS_ERROR_FAILED_TO_CREATE_BLUETOOTH_SOCKET end");
							return;
						}

						try {
							App.logDebug("Cancel discovery");

							// Stops any discovery scan before connecting, since a running scan
							// slows RFCOMM connects.
							bluetoothAdapter.cancelDiscovery();

							App.logDebug("Connect socket");

							socket.connect();

							App.logDebug("Get input streams");

							InputStream input = socket.getInputStream();

							App.logDebug("Get output streams");

							OutputStream output = socket.getOutputStream();

							App.logDebug("Create pinpad instance");

							// The listener passed here receives every message the pinpad sends for
							// the rest of the session.
							connection = new PinpadThread(input, output,
									listener, socket);

							App.logDebug("Create pinpad instance end");

							break;
						} catch (IOException e) {
							// Each failed socket is closed before a new one is created; close
							// errors are ignored.
							try {
								socket.close();
							} catch (IOException closeError) {
							}
							if (retries == 0) {
								App.logError("Pinpad connection error. "
										+ e.getMessage());
								PinpadSession.this
										.disableWithReason(14);
								App.logError("Pinpad connection error. "
										+ e.getMessage() + "disable end");
								return;
							}

							App.logWarning("Failed to establish connection: "
									+ e.getMessage() + ". The " + retries
									+ " retries left");

							// Short pause between attempts.
							SystemClock.sleep(100L);
						}
					} while (retries > 0);

					// Only reached through the break, because the last failed attempt always
					// returns.
					App.logDebug("Connection established");

					// disable() may have run while the socket was connecting.
					if (active) {
						int pinpadAppUpdatingFlag = queryConfiguration();
						App.logDebug("pinpadAppUpdatingFlag = "
								+ pinpadAppUpdatingFlag);
						if (pinpadAppUpdatingFlag == CONFIG_ERROR) {
							App.logDebug("getConfiguration return PINPAD_APP_CONFIG_ERROR");
							return;
						}
						// The flag digit comes before the config text; flag 1 with config "XYZ"
						// gives "1XYZ".
						String pinpadInfo = Integer
								.toString(pinpadAppUpdatingFlag) + pinpadConfig;
						App.logInfo("pinpadInfo = " + pinpadInfo);
						busy = false;
						callback.onReady(pinpadInfo);

						App.logInfo("Pinpad is ready onReady end");
					} else
						App.logDebug("mActive == false");
				} else {
					App.logError("Bluetooth is not configured: "
							+ address);
					PinpadSession.this
							.disableWithReason(17);
					App.logError("disable pinpadservice finish STATUS_ERROR_BLUETOOTH_NOT_CONFIGURED");
				}
			}
		});
	}

	/**
	 * Changes the flag without closing the connection, unlike disable().
	 */
	public void setActive(boolean b) {
		active = b;
	}

	/**
	 * Delivered only if the session is still active when the task gets the lock.
	 */
	public void reportState(final int state) {
		runInBackground(new Runnable() {
			public void run() {
				if (active) {
					callback.onStatus(state);
				}
			}
		});
	}

	/**
	 * Silently drops the message when the session is inactive or never connected. The send happens
	 * on a new thread after the lock is free, so calls made from inside another task go out after
	 * that task ends.
	 */
	public void sendMessageToPinpad2(final Message2 message) {
		runInBackground(new Runnable() {
			public void run() {
				if (active && connection != null) {
					App.logVerbose("[Service->Pinpad]: ("
							+ message.getLength() + " bytes) "
							+ HexCodec.toHexString(message.getRaw()));
					App.logError("sendMessageToPinpad sendMessage(msg) start");
					connection.sendMessage(message);
					App.logError("sendMessageToPinpad sendMessage(msg) end");
				}
			}
		});
	}

	/**
	 * Same busy guard as sendPaymentMessage. The Message2 is built on the worker, and the actual
	 * send is queued again through sendMessageToPinpad2.
	 */
	public void sendRawMessage(final String hex) {
		if (busy == false) {
			busy = true;
			runInBackground(new Runnable() {
				public void run() {
					Message2 msg = new Message2(hex);
					sendMessageToPinpad2(msg);
				}
			});
		}
	}

	public void setBusy(boolean state) {
		busy = state;

	}

	public boolean isActive() {
		return active;
	}

	/**
	 * For id 1111 with at least four data bytes, bytes 1..3 are overwritten: with zero bytes when
	 * byte 0 is neither 0 nor 9, otherwise with ASCII '0'. The text then skips byte 0. Example:
	 * {5,'A','B','C','D'} becomes {5,0,0,0,'D'}, shown as three NULs and "D". Other ids show the
	 * data as a string.
	 */
	public void handleDisplayMessage(final Message2 message) {
		runInBackground(new Runnable() {
			public void run() {
				if (active) {
					String text;

					if (message.getId() == 1111) {
						byte[] data = message.getData();
						if (data.length >= 4) {
							if (data[0]!=0 && data[0]!=9) {
								data[1] = 0;
								data[2] = 0;
								data[3] = 0;
							}
							else {
								data[1] = 0x30;
								data[2] = 0x30;
								data[3] = 0x30;
							}
						}
						text = new String(data, 1, data.length - 1);
					} else {
						text = message.getDataAsString();
					}
					callback.onDisplay(text);
				}
			}
		});
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Clears active at once, so queued tasks skip their callbacks. The connection is closed later
	 * on a locked background thread.
	 */
	public synchronized void disable() {
		if (active) {
			active = false;
			runInBackground(new Runnable() {
				public void run() {
					PinpadThread conn = connection;
					if (conn != null) {
						conn.close();
					}
				}
			});
		}
	}

	/**
	 * Hands the full raw message, not just its data, to the callback.
	 */
	public void notifyDataResponse(final Message2 response) {
		runInBackground(new Runnable() {
			public void run() {
				if (active) {
					callback.onDataReceived(response.getRaw());
				}
			}
		});
	}

	/**
	 * Calls onReady with null, unlike enable(), which passes the pinpad info.
	 */
	public void notifyEmptyResult() {
		runInBackground(new Runnable() {
			public void run() {
				if (active)
					callback.onReady(null);
			}
		});
	}

	public void notifyMagstripeReading(final Message2 message) {
		runInBackground(new Runnable() {
			public void run() {
				if (active) {
					callback.onMagstripeData(message.getRaw());
				}
			}
		});
	}

	/**
	 * Answers the pinpad's 5100 request with 5000: "2" when already busy, otherwise "0" after
	 * claiming busy. The answer is queued from inside this task, so it leaves after the task
	 * releases the lock.
	 */
	public void beginServiceTransaction() {
		runInBackground(new Runnable() {
			public void run() {

				String data;
				if (busy) {
					data = "2";
				} else {

					busy = true;

					data = "0";
				}

				Message2 msgPinpad = new Message2(5000, data);

				sendMessageToPinpad2(msgPinpad);
			}
		});
	}

	public void ignoreMessage(final Message2 message) {
		runInBackground(new Runnable() {
			public void run() {
				if (active) {
				}
			}
		});
	}
	
	/**
	 * Returns 0 when the upload starts, otherwise PinpadService.errorCode. It loads the image,
	 * requires at least 0x1000 (4096) bytes, and checks the header tag. It then sends a 4001
	 * message carrying the first 50 bytes as hex; each later 4011/4012 reply from the pinpad pulls
	 * the next chunk.
	 */
	public int startFirmwareUpdate() {
		int errorCode = 0;
		
		try {
			this.firmwareImage = this.loadUpdateFile();
		} catch (Exception e) {
			e.printStackTrace();
			return PinpadService.errorCode;
		}
		
		// The size check also guarantees the 50-byte header copy below stays in bounds.
		if (this.firmwareImage == null || this.firmwareImage.length < 0x1000) {
			Log.e("UPDATE", "Update Error");
			return PinpadService.errorCode;
		}
		
		this.updateLength = this.firmwareImage.length;
		
		final byte[] header = new byte[50];
        System.arraycopy(this.firmwareImage, 0, header, 0, 50);
        final String headerHex = SpacedHexCodec.toSpacedHex(header).replaceAll(
                " ", "");

        // The 50-byte header gives 100 hex characters. Characters 20..36 are bytes 10..17, which,
        // decoded as eight chars, must equal "PUP-BP50" ignoring case.
        if (this.hexToString(
                headerHex.substring(20, 36)).equalsIgnoreCase(
                       "PUP-BP50")) {
        	final Runnable r = new Runnable() {

        		@Override public void run() {
                    // Reset at the start so the first pinpad reply triggers the "UPDATING"
                    // progress event.
                    updatePosition = 0;
                    String dataStr = "4001" + "0058" + headerHex;
                    Message2 messageInit = new Message2(dataStr);
                    sendMessageToPinpad2(messageInit);
        		}

        	};
        	new Thread(r).start();
		} else {
			errorCode = PinpadService.errorCode;
			Log.e("UPDATE", "Update Error: wrong file");
		}
		return errorCode;
	}
	
	
	/**
	 * The text is taken on the calling thread; only the callback waits for the lock.
	 */
	public void notifyStatusMessage(final Message2 message) {
		final String text = message.getDataAsString();
		runInBackground(new Runnable() {
			public void run() {
				if (active) {
					callback.onStatusMessage(text);
				}
			}
		});
	}

	/**
	 * Called by the PinpadThread for each incoming message. Some cases act immediately, including
	 * busy, configState and the upload cursor; others queue callbacks through the locked
	 * background runner.
	 */
	private PinpadThread.PinpadListener listener = new PinpadThread.PinpadListener() {
		@Override
		public void onPinpadMessage(final Message2 message) {
			// Esto contiene msg de pinpad
			App.logDebug("[Pinpad->Service]: "
					+ HexCodec.toHexString(message.getRaw()));

			App.logDebug("message.getID() = " + message.getId());

			switch (message.getId()) {
			case 10:
				App.logVerbose("Message: MAGSTRIPE_READING_NOTIFICATION");
				notifyMagstripeReading(message);
				break;
			case 5100:
				App.logVerbose("Message: BEGIN_SERVICE_TRANSACTION");
				beginServiceTransaction();
				break;
			case 6100:
				App.logVerbose("Message: END_SERVICE_TRANSACTION");
				// Clears busy and calls back directly, without an active check or the lock.
				busy = false;
				callback.onTransactionEnd(message.getDataAsString());
				break;
			case 1010:
				App.logVerbose("Message: TRANSACTION_CONFIRMATION");
				final String text1 = new String(message.getRaw());

				App.logVerbose("Message: " + text1);
				
				// When raw bytes 8..11 are all ASCII '0', the confirmation is only logged and no
				// callback is made.
				if (message.getRaw()[8] == 0x30 && message.getRaw()[9] == 0x30 && message.getRaw()[10] == 0x30 && message.getRaw()[11] == 0x30) {
					Log.d("PAGO_MOVIL","mBusy = " + busy);
					return;
				}

				runInBackground(new Runnable() {
					public void run() {
						if (active) {
							callback.onTransactionConfirmation(text1);
						}
					}
				});
				break;

			case 7001:
				App.logVerbose("Message: HOST_REQUEST");
				// With fakeNetwork set, host requests never leave the device; a canned reply goes
				// back to the pinpad instead.
				if (fakeNetwork) {
					handleFakeHostRequest(message);
				} else {
					notifyDataResponse(message);
				}
				break;
			case 2012:
				App.logVerbose("Message: CONFIGURATION_INFO");
				notifyDataResponse(message);

				runInBackground(new Runnable() {
					public void run() {
						if (active) {
							callback.onDisplay("");
						}
					}
				});
				break;
			case 2010:
				App.logVerbose("Message: GET_CONFIGURATION_ANSWER");
				try {
					App.logVerbose("Message parse GET_CONFIGURATION_ANSWER start");
					// Characters 48..50 hold the spec version. Anything but 16, a string shorter
					// than 50, or a parse error ends the first wait with CONFIG_CURRENT. Spec 16
					// also reads a three-digit app type from 22..25; "215" or "255" leave
					// CONFIG_UNKNOWN so the 2050 step follows, and any other type gives
					// APP_TYPE_OTHER.
					pinpadConfig = message.getDataAsString();
					App.logVerbose("pinpad config 2010 = "
							+ pinpadConfig);
					if (pinpadConfig.length() >= 50) {
						int specs_version = Integer.parseInt(pinpadConfig
								.substring(48, 50));
						App.logVerbose("pinpad specs_version  = " + specs_version);
						if (specs_version != 16) {
							configState = CONFIG_CURRENT;
						} else {
							configState = CONFIG_UNKNOWN;
							pinpadAppType = Integer.parseInt(pinpadConfig.substring(22, 25));
							App.logVerbose("pinpad app type = " + pinpadAppType);
							if (pinpadAppType != DEVELOPMENT_APP_TYPE && pinpadAppType != PRODUCTION_APP_TYPE)
								configState = APP_TYPE_OTHER;
						}
					} else {
						configState = CONFIG_CURRENT;
					}
					App.logVerbose("Message parse GET_CONFIGURATION_ANSWER end");
				} catch (Exception e) {
					App.logError("Invalid configuration message format: "
							+ e.getMessage());
					configState = CONFIG_CURRENT;
				}
				break;
			case 2060:
				App.logVerbose("Message: GET_CONFIGURATION_ANSWER_ALL");
				try {
					App.logVerbose("Message parse GET_CONFIGURATION_ANSWER_ALL start");
					pinpadConfig = message.getDataAsString();
					// Ends the second wait in queryConfiguration, which then reads the version
					// from this string.
					configState = CONFIG_UNSUPPORTED;
					App.logVerbose("Message parse GET_CONFIGURATION_ANSWER_ALL end");
				} catch (Exception e) {
					App.logError("Invalid configuration message format: "
							+ e.getMessage());
				}
				break;
			case 2011:
				reportState(20);
				break;
			case 6010:
				App.logVerbose("Message: PROPIETARY MAGSTRIPE");
				final String text2 = new String(message.getRaw());
				App.logVerbose("Message: " + text2);
				runInBackground(new Runnable() {
					public void run() {
						if (active) {
							callback.onTransactionConfirmation(text2);
						}
					}
				});
				// The magstripe notification is both forwarded to the callback and answered at
				// once with a fixed 6020 message.
				Message2 msg6010 = new Message2(new byte[] { '6', '0', '2', '0',0x30, 0x30, 0x30, 0x38 });
				sendMessageToPinpad2(msg6010);
				break;
			case 3010:
				App.logVerbose("Message: PARAMETERS_CONFIRMATION");
				final String text3 = new String(message.getRaw());
				App.logVerbose("Message: " + text3);
				runInBackground(new Runnable() {
					public void run() {
						if (active) {
							callback.onTransactionConfirmation(text3);
						}
					}
				});
				break;
			case 100:
				App.logVerbose("Message: ONLINE_EMV_REQUEST");
				notifyMagstripeReading(message);
				break;
			case 8100:
				App.logVerbose("Message: STATUS_MESSAGE");
				notifyStatusMessage(message);
				break;
			case 200:
				App.logVerbose("Message: MANUAL ENTRY NOTIFICATION");
				notifyMagstripeReading(message);
				break;
			case 101:
				App.logVerbose("Message: EMV_TRANSACTION_CONFIRMATION");
				notifyMagstripeReading(message);
				break;
			case 102:
				App.logVerbose("Message: EMV_TRANSACTION_CONFIRMATION");
				notifyMagstripeReading(message);
				break;
			case 4011:
			case 4012:
				if (message.getId() == 4011)
					App.logVerbose("Message: UPDATE RESPONSE");
				else
					App.logVerbose("Message: UPDATE END");
					
				// Example with a 4500-byte image: replies send chunks of 1000, 1000, 1000, 1000
				// and 500 bytes. The next reply finds position equal to length, arms the timeout
				// and sends 4003.
				if (updatePosition==0) {
					runInBackground(new Runnable() {
						public void run() {
							if (active && callback != null) {
								callback.onUpdateProgress(22, "UPDATING PINPAD APP");
							}
						}
					});
				}
				    
                if (updatePosition < updateLength) {
                	
                    Log.d("UPDATE", "Updating packet, pos = " + updatePosition + " from " + updateLength);

                    int packetSize = 0; // packet data size
                    if (updateLength - updatePosition >= MAX_PACKET_SIZE) {
                        packetSize = MAX_PACKET_SIZE;
                    } else {
                        packetSize = updateLength - updatePosition;
                    }

                    byte[] dataBytes = new byte[packetSize];
                    System.arraycopy(firmwareImage
                            , updatePosition, dataBytes, 0, packetSize);

                            Log.d("UPDATE", "Packet= "
                        +
                        SpacedHexCodec.toSpacedHex(dataBytes).replaceAll(" ", "")
                    );

                    String lenStr = String.format("%08d", packetSize); // packet data size

                    // 22-byte header: id, total length, six zeros and packet data size
                    int len = packetSize + 22;
                    // With packetSize 1000, len is 1022 and the header reads "4002" "1022"
                    // "000000" "00001000", 4+4+6+8 = 22 ASCII bytes, so copying 22 bytes of
                    // getBytes() fills it exactly.
                    String dataStr = "4002" + String.format("%04d", len) + "000000" + lenStr;
                    byte[] data2 = new byte[len];
                    System.arraycopy(dataStr.getBytes(), 0, data2, 0, 22);
                    System.arraycopy(dataBytes, 0, data2, 22, packetSize);
                    
                    SpacedHexCodec.toSpacedHex(data2).replaceAll(" ", "");

                    Message2 messagePacket = new Message2(data2);

                    sendMessageToPinpad2(messagePacket);

                    // Advanced only after queueing the send, so the next reply continues from the
                    // following byte.
                    updatePosition += packetSize;
                } else {
                   if (handler!=null) {
                	   // Removing first keeps repeated final replies from stacking timers; only
                	   // the latest 30-second deadline stays armed.
                	   handler.removeCallbacks(updateTimeoutTask);
                	   handler.postDelayed(updateTimeoutTask, 30000);
                   }

                    Message2 messageStart = new Message2(
                        "40030008"
                    );

                   sendMessageToPinpad2(messageStart);
                }
                break;
			case 4013:
				// A 4013 cancels the pending timeout, so no failure event follows the success
				// event.
				handler.removeCallbacks(updateTimeoutTask);
				runInBackground(new Runnable() {
					public void run() {
						if (active && callback != null)
							callback.onUpdateProgress(23, "PINPAD APP UPDATE FINISHED");
					}
				});
				break;
			default:
				App.logWarning("Message: UNKNOWN ("
						+ message.getId() + ")");
			}
		}

		// Uses the same reason code as a failed connect or handshake timeout.
		@Override
		public void onPinpadError(IOException e) {
			App.logError("Pinpad error " + e.toString());
			disableWithReason(14);
		}
	};

    /**
     * Runs on the handler's Looper thread 30 seconds after the final 4003 unless a 4013 removes it
     * first.
     */
    private final Runnable updateTimeoutTask = new Runnable() {
        @Override public void run() {
        	if (active && callback != null) {
        		callback.onUpdateProgress(24, "PINPAD APP UPDATE FAILED");
        	}
        }
    };
}
