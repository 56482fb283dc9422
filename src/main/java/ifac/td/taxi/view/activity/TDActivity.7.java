package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.cybevel.config.ConfigData;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.Coordinates;
import com.td.taxi.DebugLog;
import com.td.taxi.GeocoderState;
import com.td.taxi.GpsController;
import com.td.taxi.IfacAddress;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.config.ConfigReader;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.infozones.InfozonasActivity;
import ifac.td.taxi.view.map.MapController;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TDActivity extends Activity implements View.OnClickListener {
	private static String TAG = "TDActivity";

	public static String versionDate = "2017-09-12";

	private static int currentLayoutId = -1;

	private static boolean notificationShown = false;
	private static int navigatorType = 0;
	private static int pinpadType = 0;
	private static int blindLocution = 0;
	private static int shuttleMode = 0;
	public static boolean flagP2 = false;
	public static boolean debugMode = false;
	private static boolean soundEnabled = true;
	public static int counterS = 0;
	private static boolean lightOffDisabled = true;
	public static boolean courtesyOn = false;
	public static boolean flagD = false;
	public static boolean flagE = false;
	public static String currencyCode = "978";
	public static String appVersionLabel = "";
	public static String bravoCfgDefault = "000";
	public static boolean flagL = false;
	public static boolean flagN = false;
	public static int codeW = 236;
	public static ConfigData acreditacio = null;
	public static TaxiSettings cardReaderDevice = null;
	public static int mPendingCount = 0;
	public static int pendingReceiptCount = 0;
	public static ArrayList<String> messageList = null;
	public static int numStoredTxs = 0;
	public static float densityScale = 1.5f;
	public static int defaultHeight = 800;
	public static int defaultWidth = 480;
	public static String lastMessage = "";
	public static CharSequence displayText = "";
	private static String PRINTER_SUFFIX = "D";
	public static boolean btConnectPending = false;
	public static boolean btSettingsOpen = false;
	public static String btMac = "";
	public static String btName = "";
	public static String pinBt = "";
	private static String CPD_NAME = "bravocpd";

	private static boolean nifValid = false;

	private static int extrasFirst = 0;
	private static int extrasAmount = 0;
	private static int savedFlagA = 0;
	private static int savedFlagB = 0;
	private static int savedFlagC = 0;
	private static BravoService bravoService = null;
	private static boolean serviceBound = false;
	public static int gpsMode = 0;
	public static int currentState = 1;
	public static String dispatchText = "";
	public static String dispatchDialogText = "";
	public static String cancelMessage = "";
	public static String dialogExtraText = "";
	public static String detailMessage = "";
	public static int pendingAction = 0;
	public static boolean flagCr = false;
	private static String dropAddress = "";
	public static boolean isDispatchShown = false;
	public static boolean flagCt = false;
	private static String auctionText = "";
	private static boolean auctionActive = false;

	public static int screenState = 0;
	private static int pinCode = 0;
	private static int pinOperation = 0;
	private static boolean exitRequested = false;
	private static boolean lastInZone = false;
	public static String dispatchMessage = "";
	public static String statusText = "";
	public static String cancelScreenMessage = "";
	public static int countA = 4;
	public static int buttonCount = 4;
	public static boolean autoSaveEnabled = true;
	public static boolean connected = true;

	private int pollCount = 0;
	private int lastBravoMode = 4;

	public static int pendingResultCode = -1;
	private boolean bluetoothDone = false;
	private String bluetoothResult = "";

	private static boolean warnedDownloadCfg = false;

	public static ConfigReader subastaHelper = null;
	private static boolean subastaReady = false;
	private static boolean dispatchReceived = false;

	public static final String ZONES_FILE_NAME = "zones.dat";

	private static boolean ttsEnabled = false;
	private static boolean ttsDispatchEnabled = false;
	private static boolean ttsMsgEnabled = false;
	public static final int CODE_VOLVER = 1;
	public static final int CODE_4 = 4;
	public static final int CODE_14 = 14;
	public static final String LIGHT_ON_KEY = "LIGHT_ON";
	public static final String MESSAGE_PREFIX = "MESSAGE_";
	public static final String TICKETS_PREFIX = "TICKETS_";
	public static final int CODE_CONDUCTOR_LOGIN = 1;
	public static final int CODE_TASKS = 2;
	public static final String CONFIG_COURTESY_KEY = "CONFIG_COURTESY";
	public static final int CODE_18 = 18;
	public static final int CODE_22 = 22;
	public static final int CODE_23 = 23;
	public static final int CODE_26 = 26;
	public static final int CODE_27 = 27;
	public static final int CODE_28 = 28;
	public static final int CODE_31 = 31;
	public static final int CODE_33 = 33;
	public static final int CODE_34 = 34;
	public static final int CODE_35 = 35;
	public static final int CODE_36 = 36;
	public static final int CODE_42 = 42;
	public static final int CODE_43 = 43;
	public static final String TICKET_PREFIX = "SUMMARY_TICKET_";
	public static final String TAG_DEBIT = "(D)";
	public static final String TAG_MANUAL = "(M)";
	public static final int CODE_CONTADO_FECHA = 45;
	public static final int CODE_CONTADO_NUMBER = 46;
	public static final int CODE_CONTADO_NUM_OPERS = 47;
	public static final int CODE_48 = 48;
	public static final int CODE_ABONADO_FECHA = 49;
	public static final int CODE_ABONADO_NUMBER = 50;
	public static final int CODE_51 = 51;
	public static final int CODE_ABONADO_AMOUNT = 52;
	public static final int CODE_53 = 53;
	public static final int CODE_TARJETA_NUMBER = 54;
	public static final int APK_FILE_INDEX = 55;
	public static final int CODE_PICK_APK = 56;
	public static final int MSG_SERVICE_START = 57;

	public static final int CODE_ONE = 1;
	public static final int CODE_BLIND_LOCUTION = 2;

	public static final int STATE_3_ALT = 3;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;
	public static final int MSG_TRIP_CANCELED = 6;
	public static final int MSG_DISPATCH_TIMEOUT = 7;

	public static final int REQUEST_CODE_27_ALT = 27;

	public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";

	public static final int CODE_LOAD_ABONADO = 32;

	public static final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
	public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
	public static final int CODE_TTS_DISPATCH = 2;
	public static final int modeOff = 0;
	public static final int CODE_4_ALT = 4;

	public static int returnCode = 0;
	private static boolean reconnectPending = false;
	private static int reconnectArg1 = 0;
	private static int reconnectArg2 = 0;
	private static String reconnectText = "";
	private static NotificationManager notificationManager = null;
	private static Notification dispatchNotification = null;

	private ServiceConnection bravoConnection = null;

	// Periodic tick: shows pending dialogs and messages, refreshes the screen and rebinds the service when needed.
	final void runTimerTick() {
		// Any exception is printed and swallowed, so the steps after the one that threw are
		// skipped for this tick only, and the next tick runs again from the top.
		try {
			if (!exitRequested) {
				if (bluetoothDone) {
					bluetoothDone = false;
					showNeutralDialog(bluetoothResult, "PIN Bluetooth", false);
				} else {
					if (isDispatchConnected() && !isDispatchBusy()) {
						setHqFlag(true);
						showNeutralDialog(
								getString(R.string.strMsgUsuarioDuplicado),
								getString(R.string.strTitleErrorComunicaciones),
								false);
					}
				}

				if (isSyncPending()) {
					if (screenState == 6) {
						// On the stop screen (state 6) the layout is closed when the stop code has
						// been cleared or no longer matches the one on screen. Otherwise a new
						// stop code takes priority over every pending text below.
						String stopCode = getStopCode();
						if (stopCode.length() == 0
								|| stopCode.equals(getShownStopCode()) == false) {
							closeLayout();
						}
					} else {
						if (getStopCode().length() > 0) {
							finishActivityIfOpen(getFareType());
							showStopDetected(getStopCode());
						} else {
							if (auctionActive == true) {
								showSubasta(auctionText);
							} else {
								// Pending texts are shown in a fixed priority: auction, dispatch
								// message, cancel message, status text. Each is emptied once its
								// layout loads, so it is shown once and the lower ones wait for a
								// later tick.
								if (dispatchMessage.length() > 0) {
									if (messageList.size() > 0) {
										// Points the result at the newest stored message, the last
										// index of the list.
										pendingResultCode = messageList.size() - 1;
									}
									cancelMessage = getString(R.string.strMensajeRecibido);
									dialogExtraText = "";
									detailMessage = dispatchMessage;
									screenState = 9;
									loadLayoutOkCancel2(false, true);
									dispatchMessage = "";
								} else {
									if (cancelScreenMessage.length() > 0) {
										cancelMessage = "";
										dialogExtraText = "";
										detailMessage = cancelScreenMessage;
										screenState = 17;
										loadLayoutOkCancel2(true, true);
										cancelScreenMessage = "";
									} else {
										if (statusText.length() > 0) {
											cancelMessage = "";
											dialogExtraText = "";
											detailMessage = statusText;
											screenState = 7;
											loadLayoutOkCancel2(false, true);
											statusText = "";
										}
									}
								}
							}
						}
					}
				}

				pollCount++;

				showCurrencyChoiceDialog();

				if (isDemoMode() == true) {
					completeStops();
					setPaymentDone(false);
				}
				// Runs on every second tick only, and only while a sync is pending.
				if (pollCount % 2 == 0 && isSyncPending()) {

					// Reopens the dispatch screen if it was closed while dispatch text is still
					// waiting.
					if (!DispatchActivity.isRunning() && (isSetupDone() || isAutoMode()) && dispatchDialogText.length() > 0) {
						DebugLog.debug(TAG, "timer1sec -> DispatchActivity was destroyed -> reopen it");
						startDispatchActivity(dispatchDialogText);
					}

					if (dispatchReceived) {
						showDispatch();
					} else {
						// A change of service mode or of zone membership forces a full
						// dispatch-display refresh instead of the lighter icon update.
						if (lastBravoMode != BravoService.getMode()) {
							autoSaveEnabled = true;
						}
						boolean inZone = LocationTracker.isInZone();
						if (inZone != lastInZone) {
							lastInZone = inZone;
							autoSaveEnabled = true;
						}
						if (autoSaveEnabled) {
							updateDispatchDisplay();
						} else {
							if (screenState == 11) {
								showGpsInfo();
							} else {
								if (screenState > 0 || connected) {
									if (currentLayoutId != R.layout.splash) {
										updateRadarIcons();
									}
								}
							}
						}
					}
				}

				if (nifValid == true) {
					savePreferences2();
					nifValid = false;
				}

				if (isXmppConnected() == true) {
					restorePreferences2();
					setPredispatchActive(false);
				}

				if (isWorking() == false) {
					// The ConfigReader is created once, and only when neither key value nor key
					// name is empty. After that, each idle tick only checks it for pending reads.
					if (subastaReady == false) {
						if (getKeyValue() != null && getKeyValue().length() > 0 && getKeyName() != null && getKeyName().length() > 0) {
							subastaHelper = new ConfigReader();
							subastaReady = true;
						}
					} else {
						if (subastaHelper != null) {
							if (subastaHelper.hasPendingReads()) {
								setPendingWarningDownloadCfg(true);
							}
						}
					}
				}

				// A gps mode above 4 asks for a rebind. The service is started again only if the
				// unbind left nothing bound, and the mode is reset so this runs once.
				if (gpsMode > 4) {
					DebugLog.debug(TAG, "mRestartBind");
					unbindBravo();
					if (!serviceBound) {
						startBravoService2();
					}
					gpsMode = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unbindBravo() {
		if (serviceBound == true) {
			if (bravoConnection != null) {
				DebugLog.debug(TAG, "unbindService");
				// The connection is dropped after unbinding so a second call cannot reach
				// unbindService with the same connection. Android rejects a connection that is no
				// longer registered.
				unbindService(bravoConnection);
				bravoConnection = null;
			}
			DebugLog.debug(TAG, "mBound=false");
			// Cleared even when no connection object exists, so the flag never stays set without a
			// binding.
			serviceBound = false;
		}
	}

	private void startImportesIfNeeded() {
		if (flagCr || flagCt) {
			// In states 1, 2 and 6 the pending amounts request is discarded rather than opened.
			if (currentState == 1 || currentState == 2 || currentState == 6) {
				flagCr = false;
				flagCt = false;
			} else {
				DebugLog.debug(TAG, "startActivityImportesIfNeeded");
				openImportes(extrasFirst, extrasAmount, savedFlagA, savedFlagB, savedFlagC);
			}
		}
	}

	private void startDispatchIfNeeded() {
		if (isAutoMode() || isDispatchShown) {
			DebugLog.debug(TAG, "startActivityDispatchIfNeeded()");
			// The notification is cancelled whenever auto mode or the dispatch flag holds, even
			// when no screen opens because setup is not done or the text is empty.
			cancelNotification();
			if (isSetupDone() && !TextUtils.isEmpty(dispatchDialogText)) {
				if (isAutoMode()) {
					startDispatchActivity(dispatchDialogText);
				} else {
					startPredispatchActivity(dispatchDialogText);
				}
			}
		}
	}

	private ServiceConnection createServiceConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				DebugLog.debug(TAG, "onServiceConnected mBound = true");
				// The service and bound flag are set before the pending starts below, so those
				// steps already see a bound service.
				bravoService = ((BravoService.BravoBinder) binder).getService();
				serviceBound = true;
				startImportesIfNeeded();
				startDispatchIfNeeded();
				if (reconnectPending) {
					// Cleared before the call so the stored reconnect operation runs at most once.
					reconnectPending = false;
					startOperation(reconnectArg1, reconnectArg2, reconnectText, 0);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DebugLog.debug(TAG, "onServiceDisconnected mBound = false");
				// Only the flag is cleared; the last service reference stays in bravoService.
				serviceBound = false;
			}
		};
	}

	private void updateMenuGroups() {
		// Group 2 is always shown; group 1 only in state 1.
		if (currentState == 1) {
			showMenuGroup(2);
			showMenuGroup(1);
		} else {
			hideMenuGroup(1);
			showMenuGroup(2);
		}
	}

	private void openConfigActivity() {
		Intent intent = new Intent(this, ConfigActivity.class);
		intent.putExtra("TELEFONO", getKeyValue());
		intent.putExtra("PASSWORD", getKeyName());
		// The download-config warning is sent at most once while working; the flag latches after
		// the first time.
		if (isWorking() && !getWarnedDownloadCfg()) {
			intent.putExtra("MENSAJE", getString(R.string.strDownloadConfiguration));
			setWarnedDownloadCfg(true);
		} else {
			intent.putExtra("MENSAJE", "");
		}
		startActivityForResult(intent, CODE_VOLVER);
	}

	private void openUserConfigActivity() {
		Intent intent = new Intent(this, UserConfigActivity.class);
		// Boolean settings are passed as 0/1 ints.
		intent.putExtra("TTS", isTtsEnabled() ? 1 : 0);
		intent.putExtra("TTS_MSG", isTtsMsgEnabled() ? 1 : 0);
		intent.putExtra("TTS_DISPATCH", isTtsDispatchEnabled() ? 1 : 0);
		intent.putExtra("PINPAD_TYPE", getPinpadType());
		intent.putExtra("SERIAL_NUMBER", PinPadLorlavan.getSerialNumber());
		intent.putExtra("PHONE_CALL", BravoService.getPhoneCall());
		intent.putExtra("PHONE_CALL_TIMER", BravoService.getPhoneCallTimer());
		intent.putExtra("MINUTES_BEFORE_WARNING", BravoService.getMinutesBeforeWarning());
		intent.putExtra("ENTORNO", PinPadLorlavan.getEnvironment());
		intent.putExtra("BLIND_LOCUTION", getBlindLocution());
		intent.putExtra("BEEP_NO_BT", isCourtesyOn() ? 1 : 0);
		intent.putExtra("VIBRATE_NO_BT", isCourtesyDisplayed() ? 1 : 0);
		intent.putExtra("VOLVER", isSkyglassAllowed() ? 1 : 0);
		intent.putExtra("INGENICO_PRESENT", isIngenicoPresent() ? 1 : 0);
		intent.putExtra("IMPRESORA_INGENICO", isPrintingEnabled() ? 1 : 0);
		intent.putExtra("SHOW_NAVIGATOR", isSupported() ? 1 : 0);
		intent.putExtra("SHOW_EFLEET", 0);
		intent.putExtra("EFLEET", isDispatchEnabled() ? 1 : 0);
		intent.putExtra("SHOW_LIGHT_OFF", BravoService.isLightOffShown() ? 1 : 0);
		intent.putExtra("LIGHT_OFF", BravoService.isLightOff() ? 1 : 0);
		// The state-light option is offered only when a card reader is set and allows offline use.
		if (cardReaderDevice != null ? cardReaderDevice.getOfflineAllowed() : false) {
			intent.putExtra("SHOW_STATE_LIGHT", BluetoothLink.isNoProtocol() ? 1 : 0);
		} else {
			intent.putExtra("SHOW_STATE_LIGHT", 0);
		}
		intent.putExtra("STATE_LIGHT", !isStateLight() ? 0 : 1);
		intent.putExtra("TURN_OFF_SCREEN", getPendingCount());
		// The URIs are added only when present; the titles are always sent.
		if (getPhotoUri() != null) {
			intent.putExtra("RINGTONE_URI", getPhotoUri());
		}
		intent.putExtra("RINGTONE_TITLE", getPhotoPath());
		if (getLogUri() != null) {
			intent.putExtra("NOTIFICATION_URI", getLogUri());
		}
		intent.putExtra("NOTIFICATION_TITLE", getTicketNote());
		intent.putExtra("NAVIGATOR_TYPE", getNavigatorType());
		intent.putExtra("SHUTTLE_MODE", getShuttleMode());
		intent.putExtra("SHOW_SHUTTLE", 0);
		startActivityForResult(intent, CODE_18);
	}

	private void showVersionInfo() {
		cancelMessage = getAppVersionText(true, false, false) + "\nV " + getAppVersionText(false, true, false) + " " + getAppVersionText(false, false, true);
		// Bluetooth details appear only when a device name is known. GPS type and taximeter
		// version are added only when an external BT version exists. Example: name "X", pin "1234"
		// gives "\nX [1234] \n".
		if (btName.length() > 0) {
			dialogExtraText = "\n" + btName + " [" + pinBt + "] \n";
			if (BluetoothLink.externalBtVersion.length() > 0) {
				dialogExtraText += BluetoothLink.externalBtVersion;
				if (GpsController.getGpsType().length() > 0) {
					dialogExtraText += " [" + GpsController.getGpsType() + "]";
				}
				if (BluetoothLink.taximeterVersion.length() > 0) {
					dialogExtraText += " \n" + BluetoothLink.taximeterVersion;
				}
			}
		} else {
			dialogExtraText = "\n";
		}
		detailMessage = "";
		screenState = 16;
		loadLayoutOkCancel2(false, true);
	}

	private void askShutdownConfirm() {
		cancelMessage = getString(R.string.confirmarApagado);
		dialogExtraText = "";
		detailMessage = "";
		screenState = 1;
		loadLayoutOkCancel2(true, true);
	}

	public static int getPinpadType() {
		return pinpadType;
	}

	public static int getBlindLocution() {
		return blindLocution;
	}

	public static boolean isStateLight() {
		// Without a card reader allowing offline use, this is always true. Otherwise it follows
		// soundEnabled.
		return (cardReaderDevice != null ? cardReaderDevice.getOfflineAllowed() : false) ? soundEnabled : true;
	}

	public static int getNavigatorType() {
		return navigatorType;
	}

	public static boolean isTtsEnabled() {
		return ttsEnabled;
	}

	public static boolean isTtsMsgEnabled() {
		return ttsMsgEnabled;
	}

	public static boolean isTtsDispatchEnabled() {
		return ttsDispatchEnabled;
	}

	public static int getShuttleMode() {
		return shuttleMode;
	}

	public static String getPrinterSuffix() {
		// "O" when printing is enabled or the key is valid; otherwise PRINTER_SUFFIX.
		return isPrintingEnabled() ? "O" : isKeyValid() ? "O" : PRINTER_SUFFIX;
	}

	public static String getApkName() {
		return "TD.apk";
	}

	public static File getApkFile() {
		// Same location as getApkPath, as a File.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getApkName());
	}

	public static String getApkPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getApkName();
	}

	public static boolean isNotificationShown() {
		return notificationShown;
	}

	public static void deleteApkFile() {
		File file = getApkFile();
		if (file.exists()) {
			// The result of delete is not checked.
			file.delete();
		}
	}

	public static String getCpdName() {
		return CPD_NAME;
	}

	public static int getDefaultWidth() {
		// Returns codeW (236 by default), not defaultWidth.
		return codeW;
	}

	public static boolean getWarnedDownloadCfg() {
		return warnedDownloadCfg;
	}

	public static BravoService getBravoService() {
		return bravoService;
	}

	public static void setReturnCode(int returnCode) {
		TDActivity.returnCode = returnCode;
	}

	private void handlePinpadResult(int requestCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int function = bundle.getInt("FUNCTION");
				String user = bundle.getString("USUARIO");
				String password = bundle.getString("PASSWORD");
				// With a non-empty user, the refund credentials are stored and the CODE_36 request
				// is started. Preferences are saved only after it starts. Otherwise only function
				// 30 continues with the pending action.
				if (requestCode == RESULT_OK && user.length() > 0) {
					PinPadLorlavan.setRefundId(user);
					PinPadLorlavan.setPassword(password);
					pinCode = bundle.getInt("AMOUNT");
					pinOperation = function;
					loadLayoutWaitPinpad("Obteniendo datos de comercio...");
					startOperation(CODE_36, CODE_ONE, "", 0);
					savePreferences2();
				} else if (function == 30) {
					handlePendingAction();
				}
			}
		}
	}

	public static void setDestination(String address, String location) {
		// Only addresses longer than one character are logged. dropAddress is stored in every
		// case.
		if (address != null && address.length() > 1) {
			DebugLog.debug(TAG, "set_destino() " + address);
		}

		dropAddress = address;
		// The route is built from the current geocoder position and fields. The location string is
		// passed only as NMEA coordinates.
		Coordinates coords = new Coordinates(GeocoderState.getLatitude(), GeocoderState.getLongitude());
		IfacAddress ifacAddress = new IfacAddress();
		ifacAddress.setCoordinates(coords);
		ifacAddress.setCountry(GeocoderState.getCountryGeocoder());
		ifacAddress.setMunicipality(GeocoderState.getFallbackAdmin());
		ifacAddress.setCity(GeocoderState.getCityGeocoder());
		ifacAddress.setStreetName(GeocoderState.getStreetGeocoder());
		ifacAddress.setStreetNumber(GeocoderState.getStreetNumberGeocoder());
		ifacAddress.setProvince(GeocoderState.getBestAdmin());
		ifacAddress.setNmeaCoordinates(location);

		MapController mapController = new MapController();
		mapController.setRoute(ifacAddress);
	}

	public static void setLightOffDisabled(boolean disabled) {
		lightOffDisabled = disabled;
		DebugLog.debug(TAG, "desactivarluminoso =" + disabled);
	}

	private void startMsgListActivity() {
		if (mPendingCount != 0) {
			Intent intent = new Intent(this, MsgListActivity.class);
			String subastaList = "";
			// Builds one string, newest entry first, in which each entry is a 6-digit id (matching
			// IDSIZE), up to 70 characters of text, "..." and a '#' separator. Example: entry 3
			// "(D)Hi#x" gives "000003Hi_x...#". Needs messageList to hold at least mPendingCount
			// entries.
			for (int i = mPendingCount; i >= 1; i--) {
				subastaList += String.format(Locale.US, "%06d", i);
				String msg = messageList.get(i - 1);
				// A debit or manual tag is stripped only when the message is longer than the tag.
				if (msg.length() > TAG_DEBIT.length() && msg.substring(0, TAG_DEBIT.length()).equals(TAG_DEBIT)) {
					msg = msg.substring(TAG_DEBIT.length());
				} else if (msg.length() > TAG_MANUAL.length() && msg.substring(0, TAG_MANUAL.length()).equals(TAG_MANUAL)) {
					msg = msg.substring(TAG_MANUAL.length());
				}
				int count = Math.min(msg.length(), 70);
				for (int j = 0; j < count; j++) {
					String ch = msg.substring(j, j + 1);
					// '#' separates entries, so it is replaced inside the text. Line breaks become
					// spaces.
					if (ch.equals("#")) {
						ch = "_";
					}

					if (ch.equals("\n") || ch.equals("\r")) {
						ch = " ";
					}
					subastaList += ch;
				}
				subastaList = subastaList + "...";
				subastaList = subastaList + "#";
			}
			intent.putExtra("SUBASTA", subastaList);
			intent.putExtra("IDSIZE", 6);
			launchActivity(intent, 6);
		}
	}

	private void startTicketsListActivity() {
		if (countTrips() != 0) {
			List<Trip> trips = loadDriverTrips();
			ArrayList<String> tickets = new ArrayList<String>();
			ArrayList<String> tripIds = new ArrayList<String>();
			for (Trip trip : trips) {
				// Trips without ticket text are skipped. The two lists stay parallel by index.
				if (trip.getTicketBuffer2() != null && trip.getTicketBuffer2().length() > 0) {
					tickets.add(trip.getTicketBuffer2());
					tripIds.add(trip.getId() + "");
				}
			}
			Intent intent = new Intent(this, TicketsListActivity.class);
			intent.putStringArrayListExtra("TICKETS", tickets);
			intent.putStringArrayListExtra("TICKETS_TRIP_IDS", tripIds);
			launchActivity(intent, CODE_22);
		}
	}

	private void startLocationActivity() {
		// Does nothing until a zone table is loaded.
		if (LocationTracker.getZoneTable() != null) {
			if (isSetupDone() || isAutoMode()) {
				DebugLog.debug(TAG, "startLocationActivity -> startActivityDispatchIfNeeded");
				startDispatchIfNeeded();
			} else {
				InfozonasActivity.resetVista();
				Intent intent = new Intent(this, InfozonasActivity.class);
				screenState = 0;
				finishActivityIfOpen(getFareType());
				flagCt = false;
				// Request code 12 must match the one finishInfoZonasActivity closes.
				startActivityForResult(intent, 12);
				startOperation(13, 0, "", 0);
			}
		}
	}

	private void finishInfoZonasActivity() {
		DebugLog.debug(TAG, "finishActivity(REQUEST_CODE_INFO_ZONAS)");
		finishActivity(12);
	}

	private void cancelNotification() {
		if (notificationManager != null && dispatchNotification != null) {
			// 10070 must match the id the dispatch notification is posted with. Clearing the
			// reference makes repeated calls a no-op.
			notificationManager.cancel(10070);
			dispatchNotification = null;
		}
	}

}
