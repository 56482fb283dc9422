package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.cybevel.config.ConfigLoader;
import com.cybevel.config.SessionInfo;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.settings.device.DeviceFeatures;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class TDActivity extends Activity implements View.OnClickListener {

	public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
	public static final String LIGHT_ON_KEY = "LIGHT_ON";
	private static String TAG = "TDActivity";

	public static String BUILD_DATE = "2017-09-12";

	public static final int CODE_SHOW_TARIFF = 24;
	/**
	 * Shares the value 24 with CODE_SHOW_TARIFF, so the two cannot be separate cases of one
	 * switch.
	 */
	public static final int CODE_24 = 24;
	public static final int REQUEST_CODE_47 = 47;
	public static final int REQUEST_CODE_55 = 55;

	public static final int NO_VALUE = 0;
	public static int maxValue = 99;
	/**
	 * Starts true; setParkingKeyFilter is the only place shown that changes it.
	 */
	private static boolean parkingKeyFilter = true;
	public static final int OPTION_CARD = 1,  OPTION_CANCEL= 2, OPTION_PRINT= 3, CODE_CLOSE_TRIP = 4, OPTION_INSTALL= 5;

    public static final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";

    public static Context appContext;

    public static TaxiSettings printer = new TaxiSettings();
    public static boolean flagD = false;

    public static String currencyCode = "978";
    public static String lastMessage = "";

    public static boolean flagK = true;
    public static boolean flagP = true;
    public static String textT = "";
    public static int numStoredTxs = 0;
    public static String btMac = "";
    public static String btName = "";
    public static String pinBt = ""; //PIN code for Bluetooth pairing

    private static String driverCode = "";

    private static String txsImportAb = " ";
    private static String txsImportServei = " ";

    private static String labelFour = " ";

    public static String dialogTextCm = "";
    public static String cancelMessage = "";
    public static String dialogExtraCo = "";
    public static String detailMessage = "";

    public static boolean firmaShown = false;

    public static int screenState = 0;
    public static boolean flagDoUnderscore = false;

    public static String clientPhone = "";

    public static String auxMessage = "";
    public static String dispatchMessage = "";
    public static String statusText = "";

    public static String cancelScreenMessage = "";

    private static String ingenicoTicket = "";
    private static int printAmount = 0;
    private static boolean cardPaymentPending = false;

    private GridView abonadoGrid = null;
    private SwitchableButtonAdapter abonadoAdapter = null;
    private GridView nifGrid = null;
    private SwitchableButtonAdapter nifAdapter = null;

    public static String getDisplayLabel(final int op) {
        String result = "";
        // Unknown ops return an empty string, while the stored labels default to a single space.
        // Every read of op 4 also marks labelFour as shown.
        if (op == 0) {
            result = txsImportAb;
        } else if (op == 1) {
            result = txsImportServei;
        } else if (op == 4) {
            result = labelFour;
            setLabelFourShown(true);
        }
        return result;
    }

    public static void setParkingKeyFilter(boolean val) {
        parkingKeyFilter = val;
        DebugLog.debug(TAG, "filtrollaveparada =" + val);
    }

	public static final int REQUEST_CODE_13 = 13;
	/**
	 * Shares the value 4 with CODE_CLOSE_TRIP.
	 */
	public static final int CODE_IMPRESORA_INGENICO = 4;

    public static final int CODE_35B= 35;
	public static final int CODE_HIRED_ROOF_LAYOUT = 36;
	public static final int CODE_ASK_200_LAYOUT = 37;
	public static final int CODE_38 = 38;

	public static final int STATE_ACCEPTED = 39;
	public static final int STATE_CARD = 40;
	public static final int MSG_DIRECTIVE = 41;
	public static final int STATE_PENDING = 42;

	public static int currentStep = 0;

	// ------------------------- BLUETOOTH ---------------------------------
	private boolean bluetoothDone = false;
	private String bluetoothResult = "";

	private void loadLayoutAbonadoTarjeta() {
		// With no current ticket nothing is loaded and screenState keeps its old value.
		if (BravoService.currentTicket != null) {
			DebugLog.debug(TAG, "INI: loadLayoutAbonadoTarjeta()");
			loadContentLayout(R.layout.abonado_calle);
			initCommonViews();
			int subscriber = parseIntSafe(BravoService.currentTicket.getSubscriberNumber());
			int user = parseIntSafe(BravoService.currentTicket.getUserNumber());
			// Fields are filled and locked only for a positive subscriber number. The user number
			// is then written even when it parses to 0.
			if (subscriber > 0) {
				EditText subscriberText = (EditText) findViewById(R.id.editAbonado);
				if (subscriberText != null) {
					subscriberText.setText(String.format("%d", subscriber));
					subscriberText.setEnabled(false);
				}
				EditText userText = (EditText) findViewById(R.id.editUsuario);
				if (userText != null) {
					userText.setText(String.format("%d", user));
					userText.setEnabled(false);
				}
				EditText authorizationText = (EditText) findViewById(R.id.editAutorizacion);
				if (authorizationText != null) {
					authorizationText.setText(BravoService.currentTicket.getAuthorization());
				}
				EditText pinText = (EditText) findViewById(R.id.editPin);
				if (pinText != null) {
					pinText.setText(BravoService.cardPin);
				}
			}
			abonadoGrid = new GridView(getApplicationContext());
			abonadoGrid = (GridView) findViewById(R.id.gridviewabonadocalle);
			abonadoAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
			abonadoAdapter.buttonsEnabled = true;
			// Show the card button only when the device supports card payment
			if (DeviceFeatures.isCardPaymentEnabled()) {
				abonadoGrid.setNumColumns(3);
				abonadoAdapter.setButtonCount(3);
				abonadoAdapter.setButton(0, createButtonSelector(0), R.drawable.aceptar, getString(R.string.strAceptar));
				abonadoAdapter.setButton(1, createButtonSelector(2), R.drawable.tarjeta, getString(R.string.strTarjeta));
				abonadoAdapter.setButton(2, createButtonSelector(1), R.drawable.cerrar, getString(R.string.strCancelar));
			} else {
				abonadoGrid.setNumColumns(2);
				abonadoAdapter.setButtonCount(2);
				abonadoAdapter.setButton(0, createButtonSelector(0), R.drawable.aceptar, getString(R.string.strAceptar));
				abonadoAdapter.setButton(1, createButtonSelector(1), R.drawable.cerrar, getString(R.string.strCancelar));
			}
			abonadoGrid.setAdapter(abonadoAdapter);
			screenState = 33;
			finishLayoutLoad();
			DebugLog.debug(TAG, "FIN: loadLayoutAbonadoTarjeta()");
		}
	}

	private void loadLayoutHiredRoofLight() {
		DebugLog.debug(TAG, "loadLayoutHiredRoofLight()");
		cancelMessage = getString(R.string.manualService);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 37;
		showMessageLayout(true, true);
	}

	private void loadLayoutAsk2002() {
		DebugLog.debug(TAG, "loadLayoutAsk200()");
		cancelMessage = getString(R.string.superior200);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 38;
		showMessageLayout(true, true);
	}

	private void loadLayoutAskNif2() {
		DebugLog.debug(TAG, "loadLayoutAskNif()");
		loadContentLayout(R.layout.asknif);
		initCommonViews();
		nifGrid = new GridView(getApplicationContext());
		nifGrid = (GridView) findViewById(R.id.gridviewasknif);
		nifAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
		nifAdapter.buttonsEnabled = true;
		nifGrid.setNumColumns(2);
		nifAdapter.setButtonCount(2);
		nifAdapter.setButton(0, createButtonSelector(0), R.drawable.aceptar, getString(R.string.strAceptar));
		nifAdapter.setButton(1, createButtonSelector(1), R.drawable.cerrar, getString(R.string.strCancelar));
		nifGrid.setAdapter(nifAdapter);
		screenState = 34;
		finishLayoutLoad();
		// The keyboard is requested after finishLayoutLoad, for whichever view has focus at that
		// point.
		showKeyboard(getCurrentFocus());
	}

	/**
	 * This and isBluetoothPinSet give the same result, both from isDevAccount(driverCode).
	 */
	private static boolean isBluetoothPinPresent() {
		return isDevAccount(driverCode);
	}

	private static boolean isBluetoothPinSet() {
		return isDevAccount(driverCode);
	}

	private void promptServiceAmountIfPending() {
		// The amount dialog appears only when a sync is pending, the pending dispatch id parses
		// above 0, and that dispatch is still open.
		if (!isSyncPending()) {
			return;
		}

		if (parseIntSafe(BravoService.getPendingDispatchId()) <= 0) {
			return;
		}

		if (!BravoService.isDispatchStillOpen(BravoService.getPendingDispatchInfo())) {
			return;
		}

		showEditDialog(
				getString(R.string.strIntroduceServiceAmount),
				getString(R.string.strDispatchNotFinalized) + "(" + BravoService.getPendingDispatchId() + ")",
				true
		);
	}

	private boolean isTicketAwaitingPayment() {
		if (BravoService.currentTicket == null) {
			return false;
		}

        // Awaiting payment means state 4 with a ticket code of at least two characters.
        return BravoService.currentTicket.getState() == 4 && BravoService.currentTicket.getTicketCode() != null
                && BravoService.currentTicket.getTicketCode().length() > 1;
    }

	private boolean isTicketPayable() {
		if (BravoService.currentTicket == null) {
			return false;
		}

		// Payable states are 1, 3 and 4, and the same two-character ticket code rule applies.
		if (BravoService.currentTicket.getState() != 1 && BravoService.currentTicket.getState() != 3
				&& BravoService.currentTicket.getState() != 4) {
			return false;
		}

        return BravoService.currentTicket.getTicketCode() != null && BravoService.currentTicket.getTicketCode().length() > 1;
    }

	private int getPaymentOption() {
		// Without a state-4 ticket this always returns OPTION_PRINT. Otherwise payment type 2 maps
		// to OPTION_CARD, 0 to NO_VALUE, and any other type to OPTION_PRINT.
		if (!isTicketAwaitingPayment()) {
			return OPTION_PRINT;
		}

		final int paymentType = BravoService.getPaymentType();
		switch (paymentType) {
			case 2:
				return OPTION_CARD;
			case 0:
				return NO_VALUE;
			default:
				return OPTION_PRINT;
		}
	}

	private int getDefaultValue() {
		return NO_VALUE;
	}

	private int getLightVisibility() {
		return BravoService.roofLightOn ? View.VISIBLE : View.INVISIBLE;
	}

	private String getLightToggleLabel() {
		return BravoService.roofLightOn
				? getString(R.string.strDesactivaLuminoso)
				: getString(R.string.strActivaLuminoso);
	}

	private boolean isBravoServiceActive() {
		return BravoService.isActive();
	}

	private boolean isPrintAllowed() {
		// Allowed when web update is enabled, or on first run while offline, or on first run when
		// the link has no protocol and the external device is not ready.
		return printer.getWebUpdateEnabled()
				|| (isFirstRun()
				&& (!BravoService.isOnline()
				|| (BluetoothLink.isNoProtocol() && !isExternalDeviceReady())));
	}

	private boolean isCancelAllowed() {
		// Any one condition is enough, so a link with no protocol permits cancelling even online
		// and after the first run.
		return BravoService.isCancelPermitted()
				|| (isFirstRun() && !BravoService.isOnline())
				|| BluetoothLink.isNoProtocol();
	}

	private void wakeScreen() {
		final PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		final boolean isScreenOn = powerManager.isScreenOn();
		DebugLog.debug(TAG, "isScreenOn=" + isScreenOn);
		// Locks are taken only while the screen is off and are not kept in fields. The 30000 ms
		// timeout releases them, and ON_AFTER_RELEASE keeps the screen lit briefly afterwards.
		if (!isScreenOn) {
			final PowerManager.WakeLock screenLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
					"MyLock");
			screenLock.acquire(30000);

			final PowerManager.WakeLock cpuLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,
					"MyCpuLock");
			cpuLock.acquire(30000);
		}
	}

	private void printTicketByAmount() {
		// Bands for printAmount: 200000 or more is refused, 20001 to 199999 opens
		// loadLayoutAsk2002, 1 to 20000 opens the NIF layout, and zero or less only shows 0.00
		// EUROS. For example, 20000 asks for a NIF and 20001 does not.
		if (printAmount >= 200000) {
			showToast4(getString(R.string.superior1999));
			DebugLog.debug(TAG, getString(R.string.superior1999));
			return;
		}
		if (printAmount > 0) {
			if (printAmount > 20000) {
				loadLayoutAsk2002();
			} else {
				loadLayoutAskNif2();
			}
			return;
		}
		showToast4("0.00 EUROS");
		DebugLog.debug(TAG, "0.00 EUROS -> no se puede imprimir");
	}

	private void activateBravoService() {
		BravoService.setActivated(true);
	}

	private void installApk() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getUpdateApkFile()), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public static int getCurrentStep() {
		return currentStep;
	}

	public static <T> Object readObjectFromFile(String fileName) throws IOException, ClassNotFoundException {
		// openFileInput reads from the app's private files and throws FileNotFoundException when
		// the file is absent. The caller must cast the returned object.
		FileInputStream mFStream = appContext.openFileInput(fileName);

		// Read the values.
		ObjectInputStream ois = new ObjectInputStream(mFStream);
		Object obj= ois.readObject();

		ois.close();
		return obj;
	}

    private void onIngenicoStornoResult(final int requestCode, final Intent data) {
		int resultCode;
		if (data != null) {
			resultCode = data.getIntExtra("result", 1);
		} else {
			resultCode = 1;
			DebugLog.error(TAG, "resultActivityIngenicoStorno() ERROR; null intent from Ingenico");
		}
		DebugLog.debug(TAG, "resultActivityIngenicoStorno() Code Result: " + resultCode + " from Ingenico PinPad");

		// Only a result extra of 0 counts as authorised. A null intent or a missing extra defaults
		// to 1 and takes the denied branch.
		if (requestCode == android.app.Activity.RESULT_OK && resultCode == 0) {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_OK " + resultCode);

			if (data != null) {
                String timestamp = data.getStringExtra("com.ingenico.pos.timestamp");
                if (timestamp != null && timestamp.length() > 0) {
                    DebugLog.debug(TAG, "timestamp: " + timestamp);
                }

                String merchant_id = data.getStringExtra("com.ingenico.pos.merchant_id");
                if (merchant_id != null && merchant_id.length() > 0) {
                    DebugLog.debug(TAG, "merchant_id: " + merchant_id);
                }

                String acquirer_id = data.getStringExtra("com.ingenico.pos.acquirer_id");
                if (acquirer_id != null && acquirer_id.length() > 0) {
                    DebugLog.debug(TAG, "acquirer_id: " + acquirer_id);
                }

                String opration_number = data.getStringExtra("com.ingenico.pos.opration_number");
                if (opration_number != null && opration_number.length() > 0) {
                    DebugLog.debug(TAG, "opration_number: " + opration_number);
                }

                String termid = data.getStringExtra("com.ingenico.pos.termid");
                if (termid != null && termid.length() > 0) {
                    DebugLog.debug(TAG, "termid: " + termid);
                }

                // The card number is cut to its last four digits, so one of four or fewer
                // characters logs just the asterisks. The expiry is never logged with its value.
                String pan = data.getStringExtra("com.ingenico.pos.pan");
                if (pan != null && pan.length() > 0) {
                    // Only the last digits of the card number are logged
                    DebugLog.debug(TAG, "pan: ****" + (pan.length() > 4 ? pan.substring(pan.length() - 4) : ""));
                }

                String exp = data.getStringExtra("com.ingenico.pos.exp");
                if (exp != null && exp.length() > 0) {
                    DebugLog.debug(TAG, "exp: ****");
                }

                String stan = data.getStringExtra("com.ingenico.pos.stan");
                if (stan != null && stan.length() > 0) {
                    DebugLog.debug(TAG, "stan: " + stan);
                }

                String authoritation_number = data.getStringExtra("com.ingenico.pos.authoritation_number");
                if (authoritation_number != null && authoritation_number.length() > 0) {
                    DebugLog.debug(TAG, "authoritation_number: " + authoritation_number);
                }

                String trans_type = data.getStringExtra("com.ingenico.pos.trans_type");
                if (trans_type != null && trans_type.length() > 0) {
                    DebugLog.debug(TAG, "trans_type: " + trans_type);
                }

                String amount = data.getStringExtra("com.ingenico.pos.amount");
                if (amount != null && amount.length() > 0) {
                    DebugLog.debug(TAG, "amount: " + amount);
                }

                String cvm = data.getStringExtra("com.ingenico.pos.cvm");
                if (cvm != null && cvm.length() > 0) {
                    DebugLog.debug(TAG, "cvm: " + cvm);
                }

                // Any of these fields may be null, since each extra is only checked before
                // logging.
                ingenicoTicket = buildIngenicoTicket(true, // storno
						timestamp, merchant_id, acquirer_id, opration_number, termid, pan, exp, stan, authoritation_number, trans_type, amount, cvm);

				// With printing disabled the auth code dialog is shown instead. Within this
				// method, only the denied branch clears cardPaymentPending again.
				if (!isPrintingEnabled()) {
					showAuthCodeDialog();
					cardPaymentPending = true;
				}
			}

			statusText = getString(R.string.operacionAutorizada);
			showStatusScreen();
		} else {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_CANCELED " + resultCode);
			cardPaymentPending = false;
            // The denied screen shows the numeric result code on a second line.
            statusText = getString(R.string.operacionDenegada) + "\n" + resultCode;
			showStatusScreen();
		}
	}

	private void updateBluetoothPin(final String deviceName, final String deviceMac){
        // Runs off the UI thread because the ConfigLoader calls reach a server. Results are left
        // in bluetoothResult and bluetoothDone for the caller to poll, and a null device name
        // changes nothing.
        final Thread thread = new Thread(new Runnable(){
            public void run(){
				new SessionInfo();

				// CASE 1 : TX36N : always reset PIN to 000000
				if (deviceName != null && deviceName.length() > 0 && deviceName.startsWith("TX36N")) {
					// Remove a previously stored device that is not a TX36N
					if (btName.length()>0 && !btName.startsWith("TX36N")) {
						final  SessionInfo result = ConfigLoader.fetchBluetoothConfig(btName, btMac, "remove");
						if (result != null) {
							bluetoothResult = result.getHandler().getMessage();
							pinBt = "";
							// A cleared device is marked by MAC "00", not by an empty string.
							btMac = "00";
							btName = "";
							DebugLog.debug(TAG, "Bluetooth REMOVE OK");
						}
						else {
							bluetoothResult = "SERVER ERROR";
						}
						bluetoothDone = true;
					}

					pinBt = "000000";
					btMac = deviceMac;
					btName = deviceName;
				}
				// CASE 2 : register a new device
				else if (deviceName != null && deviceName.length()>0) {
					final  SessionInfo result = ConfigLoader.fetchBluetoothConfig(deviceName, deviceMac, "add");
					if (result!=null) {
						bluetoothResult = result.getHandler().getMessage();
						final String pin = result.getSecond();
						// The literal text "null" counts as a missing PIN: the stored device is
						// kept, but bluetoothDone is still set.
						if (pin != null && pin.length() > 0 && !pin.equals("null")) {
							pinBt = pin;
							btMac = deviceMac;
							btName = deviceName;
							DebugLog.debug(TAG, "Bluetooth PIN add OK");
						}
						else {
							DebugLog.error(TAG, "Bluetooth PIN add ERROR");
						}
					}
					else {
						bluetoothResult = "SERVER ERROR";
					}
					bluetoothDone = true;

				}
				// CASE 3 : empty device name, remove the stored device
				else if(deviceName != null && btName.length()>0) {
					if (!btName.startsWith("TX36N")) {
						final  SessionInfo result = ConfigLoader.fetchBluetoothConfig(btName, btMac, "remove");
						if (result != null) {
							bluetoothResult = result.getHandler().getMessage();
							pinBt = "";
							btMac = "00";
							btName = "";
							DebugLog.debug(TAG, "Bluetooth REMOVE OK");
						}
						else {
							bluetoothResult = "SERVER ERROR";
						}
					}
					else {
						bluetoothResult = "Bluetooth REMOVE OK";
						pinBt = "";
						btMac = "00";
						btName = "";
						DebugLog.debug(TAG, "Bluetooth REMOVE OK");
					}
					bluetoothDone = true;
				}
            }
		});
		thread.start();
	}
}
