package ifac.td.taxi.service;
import android.app.Service;
import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.stats.StatsSender;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.view.activity.TDActivity;

/**
 * Bound service that turns numbered function requests into outgoing frames, pin pad operations and
 * printed tickets. Most of its state is static, so it is shared by every instance and every
 * binding.
 */
public class BravoService extends Service implements BravoServiceCallback {

	// codigos de funcion
	public static final int				FUNCTION_NONE						= 0;
	public static final int				FUNCTION_EVENT						= 1;
	public static final int				FUNCTION_RESET						= 2;
	public static final int				FUNCTION_ASK_DISPATCH				= 3;
	public static final int				FUNCTION_DOOR						= 4;
	public static final int				FUNCTION_STATE_CHANGE				= 5;
	public static final int				FUNCTION_REJECT_DISPATCH			= 8;
	public static final int				FUNCTION_PROCESS_MESSAGE			= 9;
	public static final int				FUNCTION_RESERVED					= 10;
	public static final int				FUNCTION_SEND_RAW					= 11;

	public static final int				FUNCTION_ASK_UB						= 13;
	public static final int				FUNCTION_PANIC						= 15;
	public static final int				FUNCTION_SHOW_DISPATCH				= 16;
	public static final int				FUNCTION_NO_OP						= 17;
	public static final int				FUNCTION_SEND_ZONE_STATUS			= 18;

	public static final int				FUNCTION_SEND_STATS					= 900;

	public static final int				FUNCTION_REQUEST_STATUS				= 25;
	public static final int				FUNCTION_ABONADO_CALLE				= 26;
	public static final int				FUNCTION_REJECT_PREDISPATCH			= 27;
	public static final int				FUNCTION_PAYMENT_SIGNATURE_ID		= 32;
	public static final int				FUNCTION_PINPAD_QUERY				= 35;
	public static final int				FUNCTION_PINPAD_MERCHANT_DATA		= 36;
	public static final int				FUNCTION_PRINT_TEXT					= 39;
	public static final int				FUNCTION_PRINT_START_CARD			= 40;
	public static final int				FUNCTION_STATUS_QUERY				= 43;
	public static final int				FUNCTION_PARTIALS					= 24;

	private static String				TAG							= BravoService.class.getSimpleName();

	private static String				TYPE_PREDISPATCH			= "0";
	private static String				TYPE_DISPATCH				= "1";
	/**
	 * Upper bound of pendingDispatch for which a reject with reason 3 is rewritten to reason 2.
	 */
	private static int					pendingDispatchLimit		= 3;
	public static String				receiptText					= "";

	private static int					pendingDispatch				= 0;

	public static boolean				rawGpsScreen				= false;

	public static int					operationCount				= 0;
	public static boolean				authorizationReceived		= false;
	public static int					screenMode					= 1;
	public static int					tariffIndex					= 0;
	public static int					supplementCount				= 0;
	public static String				statusLabel					= " ";

	public static int					alarmLevel					= 0;
	public static int					currentState				= 1;

	public static boolean				normalMode					= true;
	public static boolean				panicRequestMode			= true;

	public static AttributeConfig	currentDispatch				= null;
	public static AttributeConfig	incomingDispatch			= null;

	public static MessageFrame			currentPredispatch			= null;
	public static MessageFrame			incomingPredispatch			= null;

	public static LocationTracker		locationTracker				= null;
	private static TicketManager		ticketManager				= null;
	public static CamposDatabase		camposDatabase				= null;
	private static PinPadLorlavan		lorlavan						= null;
	public static Context				appContext					= null;

	private static int					zoneRequestTimer			= 0;
	private static boolean				modeTwoStarted				= false;
	private static int					linkTimerCount				= 0;
	private static int					refundAttempts				= 0;

	public int							lastCommand;

	private int							pendingPredispatch			= 0;

	public int							serviceNumber				= -1;

	private String					authorizationResponse		= "";

	private long						panicRequestSent			= 0L;
	private long						panicCancelSent				= 0L;
	private long						doorNoticeSent				= 0L;
	private long						abonadoRequestSent			= 0L;
	private long						requestSent					= 0L;
	private long						c07Sent						= 0L;
	private long						c18Sent						= 0L;
	private long						c15Sent						= 0L;
	private long						statusQuerySent				= 0L;

	public BluetoothLink				bluetoothLink				= null;

	private boolean					saleStarted					= false;
	private boolean					merchantDataRequested		= false;
	private boolean					queryStarted				= false;
	private boolean					refundStarted				= false;
	private boolean					signatureSent				= false;
	private boolean					passwordChangeStarted		= false;

	/**
	 * Local binder that hands clients this same service instance.
	 */
	public class BravoBinder extends Binder {
		public BravoService getService() {
			return BravoService.this;
		}
	}

	// Ejecuta la funcion indicada con sus parametros; si queda un mensaje de respuesta, se envia al final
	public void setParameters2(int function, int parameter, String strParameter, int parameter2) {
		// A null text becomes "", so getBytes and concatenation never see null. Case 9 still needs
		// at least 3 characters, or substring throws StringIndexOutOfBoundsException.
		if (strParameter == null) {
			strParameter = "";
		}
		String msgBuffer = new String("");
		DebugLog.debug(TAG, "setParameters() function=" + function + " parameter=" + parameter
				+ " strParameter=" + strParameter + " parameter2=" + parameter2);

		switch (function) {

			case 1: {
				handleEvent(parameter, strParameter);
				break;
			}
			case 2: {
				requestReset();
				break;
			}
			case 3: { // solicitar despacho
				// The frame is the ASCII text plus one trailing state byte. For strParameter "12"
				// it is 6 bytes: 'M','3','2','1','2',stateCode. The byte cast keeps only the low 8
				// bits of each char.
				String msg = "M32" + strParameter;
				byte stateCode = mapTypeToCode(currentState);
				DebugLog.debug(TAG, "ASK FOR DISPATCH " + msg + " state=" + (int) stateCode);
				int length = msg.length();
				byte[] frame = new byte[length + 1];
				for (int index = 0; index < length; index++) {
					frame[index] = (byte) msg.charAt(index);
				}
				frame[length] = stateCode;
				computeCrc(frame, true);
				break;
			}
			case 4: { // PUERTA
				DebugLog.debug(TAG, "AVISO PUERTA ");
				doorNoticeSent = computeCrc(("C11").getBytes(), true);
				break;
			}
			case 5: {
				c15Sent = computeCrc("C15".getBytes(), true);
				break;
			}
			case 6: {
				if (normalMode) {
					c07Sent = computeCrc("C07".getBytes(), true);
				} else {
					c18Sent = computeCrc("C18".getBytes(), true);
				}
				break;
			}
			case 7:
				pendingDispatch = 0;
				DebugLog.debug(TAG, "setParameters(FUNCTION_ACCEPT_DISPATCH) " + strParameter + " parameter2=" + parameter2);
				switch (currentState) {
					case 2:
						if (incomingDispatch != null) {
							sendDispatchResponse(strParameter, TYPE_DISPATCH, parameter, parameter2);
							// The response goes out before the incoming dispatch is copied into
							// the current one and cleared. Clearing it first would lose the
							// content.
							currentDispatch.setContent(incomingDispatch.getContent());
							currentDispatch.setReplyCode(parameter);
							currentDispatch.setActivityData(TDActivity.dispatchData);
							currentDispatch.setReplyValue(parameter2);
							incomingDispatch.clear();
							normalMode = true;
							if (isDispatchRegistered(currentDispatch.getDispatchId(), currentDispatch.getReference())) {
								sendStringToActivity2(26, "", "");
							}
							handleEvent(3, "");
							try {
								sendFrameToActivity3(15, getPrinterCode());
							} catch (RemoteException e) {
								DebugLog.error(TAG, "Not possible to show DispatchActivity in activity");
							}
							break;
						}
						DebugLog.error(TAG, "ERROR: ignoramos acepta despacho por despacho entrante nulo !!");
						break;
					case 3:
					case 9:
					case 10:
						if (currentDispatch != null) {
							// A repeated accept for the same dispatch re-sends the stored reply
							// code and value. A different id is rejected with code 4 and value
							// 255.
							if (currentDispatch.getDispatchId().equals(strParameter)) {
								sendDispatchResponse(strParameter, TYPE_DISPATCH, currentDispatch.getReplyCode(),
										currentDispatch.getReplyValue());
								break;
							}
							DebugLog.error(TAG, "ERROR: DESP_RECHAZADO_AUTOMATICO POR (_currentDispatch ==null)");
							sendDispatchResponse(strParameter, TYPE_DISPATCH, 4, 255);
							break;
						}
						DebugLog.error(TAG, "ERROR: ignoramos acepta despacho por despacho actual nulo !!");
						break;
					// Any other state rejects with 4/255 and also sends a cancel to the activity.
					default:
						DebugLog.error(TAG, "ERROR: DESP_RECHAZADO_AUTOMATICO POR ESTADO NO VALIDO mState=" + currentState);
						sendDispatchResponse(strParameter, TYPE_DISPATCH, 4, 255);
						sendCancelToActivity(6);
						break;
				}
				break;
			case 8:
				DebugLog.debug(TAG, "setParameters(FUNCTION_REJECT_DISPATCH) " + strParameter
						+ " mDespachoPendiente=" + pendingDispatch);
				if (pendingDispatch > 0) {
					// A reject arrives only while a dispatch is pending. Reason 3 with a count of
					// 1 to pendingDispatchLimit is logged as a timeout and sent as reason 2.
					if (pendingDispatch <= pendingDispatchLimit && parameter == 3) {
						DebugLog.debug(TAG, "Era un rechazo por timeout y no manual");
						parameter = 2;
					}
					// The pending count is cleared before the reply, so a second reject for the
					// same dispatch is ignored.
					pendingDispatch = 0;
					sendDispatchResponse(strParameter, TYPE_DISPATCH, parameter, parameter2);
					if (incomingDispatch != null && incomingDispatch.getDispatchId().equals(strParameter)) {
						incomingDispatch.clear();
					}
					if (currentState == 2) {
						locationTracker.setTracking(false);
					}
				}
				break;
			case 9: {
				processMessage(strParameter.getBytes(), strParameter.substring(0, 3));
				break;
			}
			case 11: {
				computeCrc(strParameter.getBytes(), true);
				break;
			}
			case 12: {
				// The zone timer is armed with 30 before the M87 request is sent.
				zoneRequestTimer = 30;
				computeCrc(("M87" + strParameter + getZoneVersion()).getBytes(), true);
				break;
			}
			case 13: {
				askUbToBravo();
				break;
			}
			case 14: {
				printTicket(" ", true);
				break;
			}
			case 15: { // BOTON DE PANICO
				// For the two listed key values, when connected in state 9 or 4, only a pending
				// status is sent and no panic frame goes out.
				if (TDActivity.isConnected() && ((currentState == 9) || (currentState == 4))) {

					if (TDActivity.getKeyValue().equals("user1@dev")
							|| TDActivity.getKeyValue().equals("user2@vrf")) {
						DebugLog.debug(TAG, "WARNING: SIMULATED PANIC BUTTON !!!");
						LocationTracker.sendPendingStatus(2, "1");
						break;
					}
				}

				String msg = "C05";
				// States 3, 9 and 10 send C00 and every other state sends C05. panicRequestMode
				// chooses between the request and the C17 cancel.
				switch (currentState) {
					case 3:
					case 9:
					case 10:
						msg = "C00";
						break;
					default:
						msg = "C05";
						break;
				}
				if (panicRequestMode) {
					panicRequestSent = computeCrc(msg.getBytes(), true);
				} else {
					// The cancel is sent only while panicCancelSent is still 0, so repeated
					// presses send it at most once.
					if (panicCancelSent == 0) {
						panicCancelSent = computeCrc("C17".getBytes(), true);
					}
				}
				break;
			}
			case 16: {
				// informar en pantalla
				showMessageDialog(getString(R.string.strDespachoRecibido), getPrinterCode(), true);
				break;
			}
			case 17: {
				break;
			}
			case 18: {
				if (LocationTracker.getModeChar() == 'P') {
					locationTracker.handlePlainStatus();
				} else {
					locationTracker.resendZone();
				}
				break;
			}
			case 19: {
				showMessageDialog(getString(R.string.strMensajeRecibido), strParameter, true);
				break;
			}
			case 20: {
				showMessageDialog(getString(R.string.strDespachoRecibido), strParameter, true);
				break;
			}
			case 21: {
				if (bluetoothLink != null) {
					// The local timer count is reset together with the link timer, and only when a
					// link exists.
					linkTimerCount = 0;
					bluetoothLink.resetTimer();
				}
				break;
			}
			case 22:
				DebugLog.debug(FiscalState.TAG, "FUNCTION_RECIBO");
				// The ticket number advances only after a successful print and only while
				// isPrintReady() is false. The flag is set and the activity told in that order.
				if (printTicket(receiptText, true)) {
					if (!isPrintReady()) {
						incrementTicketNumber();
						setIncrementadoTiquetImpreso(true);
						sendStringToActivity2(26, "", "");
					}
				} else {
					DebugLog.error(FiscalState.TAG, "ERROR NO printTicket()");
				}
				break;
			case 23:
				advanceTicketCounter();
				break;
			case 24: { // enviar parciales
				buildPartialTicket();
				sendStringToActivity2(28, "PARCIALES", getStatusText());
				break;
			}
			case 25: {
				requestStatus();
				break;
			}
			case 26: {
				sendStringToActivity2(32, "MENSAJE", getString(R.string.solicitandoAutorizacion));
				checkAmountChanged();
				// The previous authorization is cleared before the new request, so a stale
				// response cannot be read as this one's.
				authorizationReceived = false;
				authorizationResponse = "";

				// Service number first, receipt number as fallback, then 1. The frame therefore
				// always carries a positive number, and serviceNumber keeps it.
				int aB = nextServiceNumber(10000);
				if (aB <= 0) {
					aB = nextReceiptNumber(10000);
				}
				if (aB <= 0) {
					aB = 1;
				}
				String msg = buildFrame(aB);
				serviceNumber = aB;
				byte[] frame = msg.getBytes();
				DebugLog.debug(TAG, "FUNCTION_ABONADO_CALLE " + ConversionUtils.bytesToHex(frame));
				abonadoRequestSent = computeCrc(frame, true);
				break;
			}
			case 27: // reject PREDESPACHO
				DebugLog.debug(TAG, "setParameters(FUNCTION_REJECT_PREDISPATCH) " + strParameter);
				// Only a pending predispatch can be rejected. Reason 3 also marks the pending
				// desubicar ocupado.
				if (pendingPredispatch > 0) {
					pendingPredispatch = 0;
					sendDispatchResponse(strParameter, TYPE_PREDISPATCH, parameter, parameter2);
					if (parameter != 3) {
						break;
					}
					LocationTracker.setPendingDesubicarOcupado();
				}
				break;
			case 28:
				pendingPredispatch = 0;
				DebugLog.debug(TAG, "setParameters(FUNCTION_ACCEPT_PREDISPATCH) " + strParameter);
				// The accept response is sent even when there is no incoming predispatch. A new
				// frame is created only when there is one.
				sendDispatchResponse(strParameter, TYPE_PREDISPATCH, parameter, parameter2);
				if (incomingPredispatch != null) {
					currentPredispatch = new MessageFrame();
					currentPredispatch.setContent(incomingPredispatch.getContent());
					currentPredispatch.setReplyCode(parameter);
					currentPredispatch.setReplyValue(parameter2);
					sendStringToActivity2(5, "MENSAJE", buildDespachoText());
				}
				break;
			case 29: {
				String request = getRequestPayload(strParameter, LocationTracker.getTrackingStateChar(),
						LocationTracker.getTrackingStateCode());
				requestSent = computeCrc(request.getBytes(), true);
				// A result of 0 from computeCrc is taken as not transmitted, and the user is told.
				if (requestSent == 0) {
					showToast(getString(R.string.strDatosNoTransmitidos), 0);
				}
				break;
			}
			case 30: {
				if (ValidationUtils2.isModeTwo()) {
					if (!modeTwoStarted) {
						modeTwoStarted = true;
					}
				} else if (ValidationUtils2.isModeOne()) {
					// saleStarted blocks a second sale. Bluetooth is enabled before startSale.
					if (ValidationUtils2.isPinPadReady() && !saleStarted) {
						if (lorlavan == null) {
							DebugLog.debug(TAG, "new PinPadLorlavan(getApplicationContext())");
							lorlavan = new PinPadLorlavan(getApplicationContext());
						}
						if (lorlavan != null) {
							DebugLog.debug(TAG, "_lorlavan.conecta()");
							lorlavan.enableBluetooth(appContext);
							DebugLog.debug(TAG, "_lorlavan.doVenta() " + parameter2);
							lorlavan.startSale(parameter2);
							saleStarted = true;
							sendStringToActivity2(36, "MSG", lorlavan.getStatusMessage());
						}
					}
				}
				break;
			}
			// After the signature is sent, control falls into case 31 and prints the last
			// operation. That print also runs when the pin pad check fails, as long as lorlavan
			// exists.
			case 37: {
				if (ValidationUtils2.isPinPadReady() && (lorlavan != null)) {
					DebugLog.debug(TAG, "_lorlavan.doEnviaFirma() ");
					lorlavan.sendSignature2();
					signatureSent = true;
				}
			}
			// continua en el caso 31
			case 31: {
				if (lorlavan != null) {
					printTicket(PinPadLorlavan.getLastOperationId(), true);
				}
				break;
			}
			case 32: {
				if (lorlavan != null) {
					printTicket(PinPadLorlavan.getSignatureId(), true);
				}
				break;
			}
			case 33: {
				if (lorlavan != null) {
					String payTk = PinPadLorlavan.getLastCurrency();
					if (payTk != null && payTk.length() > 0) {
						// Header and ticket text are printed in two calls, and only the second
						// passes true.
						printTicket("Ejemplar para Comercio\r\r", false);
						printTicket(payTk, true);
					}
				}
				break;
			}
			case 34: {
				// Refund, like query, is refused while a sale is started.
				if (ValidationUtils2.isPinPadReady() && !saleStarted) {
					if (lorlavan == null) {
						DebugLog.debug(TAG, "new PinPadLorlavan(getApplicationContext())");
						lorlavan = new PinPadLorlavan(getApplicationContext());
					}
					if (lorlavan != null) {
						int opId = TDActivity.refundOperationId;
						DebugLog.debug(TAG, "_lorlavan.doDevolucion() " + opId);
						lorlavan.startRefund(opId);
						refundStarted = true;
						sendStringToActivity2(39, "MSG", lorlavan.getStatusMessage());
					}
				}
				break;
			}
			case 35: {
				if (ValidationUtils2.isPinPadReady() && !saleStarted) {
					if (lorlavan == null) {
						DebugLog.debug(TAG, "new PinPadLorlavan()");
						lorlavan = new PinPadLorlavan(getApplicationContext());
					}
					if (lorlavan != null) {
						DebugLog.debug(TAG, "_lorlavan.doConsulta() ");
						lorlavan.requestQuery();
						queryStarted = true;
						sendStringToActivity2(43, "MSG", lorlavan.getStatusMessage());
					}
				}
				break;
			}
			case 36: {
				if (ValidationUtils2.isPinPadReady() && !merchantDataRequested) {
					if (lorlavan == null) {
						DebugLog.debug(TAG, "new PinPadLorlavan()");
						lorlavan = new PinPadLorlavan(getApplicationContext());
					}
					if (lorlavan != null) {
						DebugLog.debug(TAG, "_lorlavan.doObtenerDatosComercio() ");
						lorlavan.requestLogin();
						merchantDataRequested = true;
					}
				}
				break;
			}
			case 38:
			case 39: {
				printTicket(strParameter, true);
				break;
			}
			case 40: {
				setServiceActive(false);
				FiscalState.buildMessage(true);
				sendStringToActivity2(48, "", "");
				break;
			}
			case 42: {
				if (isDispatchCounterSet()) {
					setPendingFlag(false);
					setPendingCount(parameter);
				}
				break;
			}
			case 43: {
				// Only this case fills msgBuffer, and that buffer is sent after the switch.
				statusQuerySent = computeChecksum('>', null);
				msgBuffer = buildStatusMessage();
				break;
			}
			case 44: {
				DebugLog.debug(FiscalState.TAG, "FUNCTION_INC_NUM_TCK_PRINTED");
				if (!isPrintReady()) {
					incrementTicketNumber();
					setIncrementadoTiquetImpreso(true);
					sendStringToActivity2(26, "", "");
				}
				break;
			}
			case 45: {
				DebugLog.debug(FiscalState.TAG, "FUNCTION_RECIBO");
				if (printTicket(strParameter, true)) {
					if (!isPrintReady()) {
						incrementTicketNumber();
						setIncrementadoTiquetImpreso(true);
						sendStringToActivity2(26, "", "");
					}
				} else {
					DebugLog.error(FiscalState.TAG, "ERROR NO printTicket()");
				}
				break;
			}
			case 46: {
				// A password change needs an existing lorlavan and no merchant data request already
				// made.
				if (ValidationUtils2.isPinPadReady() && !merchantDataRequested && lorlavan != null) {
					DebugLog.debug(TAG, "_lorlavan.doChangePassword() ");
					lorlavan.requestChangePassword();
					passwordChangeStarted = true;
				}
				break;
			}
			case 47: {
				if (lorlavan != null) {
					// Non-DCC operations print the receipt followed by signature lines. DCC
					// operations print the receipt alone.
					if (!PinPadLorlavan.isLastOperationDcc()) {
						printTicket(PinPadLorlavan.getLastOperationId(), false);
						printTicket("\rFIRMA:\r\r\r\r\r\r", true);
					} else {
						printTicket(PinPadLorlavan.getLastOperationId(), true);
					}
				}
				break;
			}
			case 48: {
				if (lorlavan != null) {
					String payTk = PinPadLorlavan.getRefundTicketText();
					if (payTk != null && payTk.length() > 0) {
						printTicket("Ejemplar para Cliente\r\r", false);
						printTicket(payTk, true);
					}
				}
				break;
			}
			case 49: {
				if (lorlavan != null) {
					lorlavan.requestDisconnect();
				}
				break;
			}
			case 900: {
				// strParameter must be numeric. "" or other text makes Integer.valueOf throw
				// NumberFormatException.
				AppExecutors.getInstance().runOnUi(new StatsSender(this, camposDatabase, ticketManager,
						Integer.valueOf(strParameter).intValue()));
				break;
			}
			default: {
				break;
			}
		}

		// Only buffers of 3 or more characters are sent, so the empty buffer left by the other
		// cases sends nothing.
		if (msgBuffer.length() >= 3) {
			computeCrc(msgBuffer.getBytes(), false);
		}
	}

}
