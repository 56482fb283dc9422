package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybevel.config.TaxiSettings;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import ifac.td.taxi.R;
import ifac.td.taxi.navigation.Navigator;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import java.util.ArrayList;

/**
 * Main screen. Activity results are routed by request code. Back presses and clicks are routed by
 * screenState when an overlay is shown, otherwise by state. Static fields outlive any single
 * instance of the activity.
 */
public class TDActivity extends Activity implements View.OnClickListener {

	///////////////////////////////////////////////////////////////////////////
	// Public Constants
	///////////////////////////////////////////////////////////////////////////
	public static final int CODE_28 = 28;
	public static final int CODE_31 = 31;
	public static final String LIGHT_ON_KEY = "LIGHT_ON";
	public static final int NUMERO_ABONADO_CODE = 50;
	public static final int CODE_51 = 51;
	public static final String CONFIG_COURTESY_KEY = "CONFIG_COURTESY";
	public static final int CODE_CLOSE_TRIP = 4;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_19 = 19;
	public static final int CONDUCTOR_LOGIN_CODE = 1;
	public static final int DIALOG_PINPAD_DETAILS = 3;
	public static final int DIALOG_CONFIRM_REFUND = 0;
	public static final int DIALOG_PINPAD_STATUS = 1;
	public static final int ABONADO_LOGIN_CODE = 2;
	public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
	public static final int CODE_38 = 38;
	public static final int STATE_PENDING = 42;
	public static final int EVENT_SYNC_FILES = 4;
	public static final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
	public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
	public static final int TTS_DISPATCH_CODE = 2;

	///////////////////////////////////////////////////////////////////////////
	// Class Variables
	///////////////////////////////////////////////////////////////////////////
	
	// Logging Tag
	private static String TAG = "TDActivity";
	
	public static String BUILD_DATE = "2017-09-12";

	public static int counterS = 0;
	public static int limitSeconds = 60;

	public static boolean addFlag = true;

	public static TaxiSettings ts = new TaxiSettings();

	public static boolean flagE = false;
	public static String lastMessage = "";
	
	public static boolean flagK = true;
	public static boolean flagL = false;
	
	public static String infoText = "";
	
	/** Number of stored messages. */
	public static int lastStatus = 0;
	public static int pendingReceiptCount = 0;
	
	/** Stored messages. */
	public static ArrayList<String> messageList = null;
	
	private static int nfcOption = 100;
	
	/** Bluetooth MAC */
	public static String btMac = "";
	
	/** Bluetooth device name. */
	public static String btName = "";

	/** Bluetooth PIN to connect. */
	public static String pinBt = "";
	
	private static String btGpsMode = "1";
	
	public static int gpsMode = 0;
	
	// Main state 
	public static int state = 1;
	
	public static String dialogTextCm = "";
	public static String cancelMessage = "";
	public static String dialogExtraCo = "";
	public static String detailMessage = "";
	
	private static boolean importesOpen = false;
	
	public static boolean firmaShown = false;
	public static boolean allowCancel = true;
	public static int screenState = 0;
	public static boolean flagDoUnderscore = false;
	private static boolean clientInTaxiBlocked = false;
	private static boolean dispatchBlocked = false;
	
	/**
	 * -1 marks an index or slot that has not been assigned.
	 */
	private static int indexOk = -1;
	private static int indexPrint = -1;
	private static int indexCancel = -1;
	private static int slotPrint = -1;
	private static int slotNavigation = -1;
	private static int slotCall = -1;
	private static int slotDoor = -1;
	private static int slotClientInTaxi = -1;
	
	/**
	 * -1 means no message index is selected.
	 */
	public static int pendingResultCode = -1; 
	
	private static int printAmount = 0;
	
	/** Index of the selected Lorlavan operation. */
	public static int selectedLorlavanOperation = 0;
	
	private static String refundText = "";
	
	// Gridview adapters
	private SwitchableButtonAdapter gridAdapter2 = null;
	private SwitchableButtonAdapter abonadoAdapter = null;
	
	private int selectedTicketIndex = -1;
	
	private int currentPage = 0;

	///////////////////////////////////////////////////////////////////////////
	// Receiving Results
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.debug(TAG, "onActivityResult resultCode=" + resultCode + " requestCode=" + requestCode);		
		if (requestCode == 1001) {
			// Cleared before the result is handled, so it happens whatever the result code.
			BravoService.setPaymentInProgress(false);
			handleCardResult(resultCode, data);	
		}			
		else if (requestCode == 23) handlePinpadChangeResult(resultCode, data);
		else if (requestCode == 20) onIngenicoStornoResult(resultCode, data);
		else if (requestCode == 19) onIngenicoPrivativaResult(resultCode, data);
		else if (requestCode == 13) onIngenicoResult(resultCode, data);
		else if (requestCode == 18) onUserConfigResult(resultCode, data);
		else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_CONFIG");
				if (data != null) {
					String strPhone = data.getExtras().getString("TELEFONO");
					String strPass = data.getExtras().getString("PASSWORD");
					String strDownload = data.getExtras().getString("DESCARGA");
					// Only a non-empty phone and password with DESCARGA "1" apply the new
					// configuration; anything else leaves settings untouched.
					if (strPhone != null && strPhone.length() > 0 && strPass != null && strPass.length() > 0) {
						if (strDownload != null && strDownload.length() > 0 && strDownload.equals("1")) {
							// Length of the previous phone, 0 when nothing changed
							int previousPhoneLength;
							if (getPhone().equals(strPhone) && getPassword().equals(strPass)) {
								previousPhoneLength = 0;
							} else {
								// Read before setPhone so it holds the old length. A first
								// configuration over an empty phone gives 0 and shows no restart
								// toast.
								previousPhoneLength = getPhone().length();
								setPhone(strPhone);
								setPassword(strPass);
							}
							// Saved before restored, so the restore reads back the values just
							// written.
							savePreferences2();
							// Show message to restart if a previous configuration was replaced
							if (previousPhoneLength > 0) {
								showToast4(getString(R.string.strRestartToApplyChanges));
							}
							restorePreferences2();
							BravoService.setConfigChanged(true);
							setPendingWarningDownloadCfg(false);
						}
					}
				}
			}
		} else if (requestCode == 2) {
			///////////////////////////////////////////////////////////////////////////
			// Dispatch arrives
			///////////////////////////////////////////////////////////////////////////
			DebugLog.debug(TAG, "onActivityResult resultCode=" + resultCode + " requestCode=REQUEST_DISPATCH");
			Bundle bundle = null;
			if (data != null) {
				bundle = data.getExtras();
			}
			// Without extras the dispatch is kept pending and started rather than cleared.
			if (data != null && bundle != null) {
				if (BravoService.soundPlayer != null) BravoService.soundPlayer.stop();
				setDispatchPending(false);
				setDispatchStarted(false);
				dialogTextCm = "";
				String dispatchNumber = bundle.getString("DISP_NUMBER");
				// A missing number is sent as "000000". Missing PREDISPATCH or TIEMPO read as 0,
				// the Bundle default.
				if (dispatchNumber == null) dispatchNumber = "000000";
				final int intExt1 = bundle.getInt("PREDISPATCH");
				final int intExt2 = bundle.getInt("TIEMPO");
				DebugLog.debug(TAG, "Tiempo=" + intExt2);
				sendPinpadRequest(resultCode, dispatchNumber, intExt1, intExt2, bundle.getString("AUTOACCEPT"));
				showDispatchDialog();
			} else {
				DebugLog.debug(TAG, "REQUEST_DISPATCH data == null");
				setDispatchPending(true);
				setDispatchStarted(true);				
			}
		} else if (requestCode == 3) {
			///////////////////////////////////////////////////////////////////////////
			// Taximeter Id (Bluetooth device Id)
			///////////////////////////////////////////////////////////////////////////
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_TAXIMETER");
				boolean values = false;
				String btMac = data.getExtras().getString("BTMAC");
				String btName = data.getExtras().getString("BTNAME");	
				String btGps = data.getExtras().getString("GPS_EXTERNO");
				// Data has changed
				if (!btGpsMode.equals(btGps)) {
					values = true;
					// Assigned before setExternalGps reads it; mode "1" means external GPS.
					btGpsMode = btGps;
					setExternalGps(btGpsMode.equals("1"));
				}
				// The local btMac and btName shadow the static fields, so the class-qualified name
				// is needed to compare against the stored MAC. Only a MAC change triggers the PIN
				// update; a name change alone does not.
				if (!TDActivity.btMac.equals(btMac)) {
					values = true;
					updateBluetoothPin(btName, btMac);
				}
				// Save values
				if (values) savePreferences2();
			}
		} else if (requestCode == 4) {
			///////////////////////////////////////////////////////////////////////////
			// DISPATCH REQUEST WITH NUMBER 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_SUBASTA");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (strMsg.length() > 5) sendServiceRequest(3, 0, strMsg, 0);
			} 
		} else if (requestCode == 11) {
			///////////////////////////////////////////////////////////////////////////
			// LEVEL TWO WITH TWO DIGITS CODE 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_TURNOS");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (strMsg.length() == 2) sendServiceRequest(12, 0, strMsg, 0);
			} 
		} else if (requestCode == 16) {
			///////////////////////////////////////////////////////////////////////////
			// LORLAVAN OPERATION SELECTED 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_OPERS_LORLAVAN");
				String strID = data.getExtras().getString("DESPACHO");
				String strText = data.getExtras().getString("TEXTO");
				if (strID != null && strID.length() == 2 && strText != null && strText.length() > 0) {
					// The two-character id is one-based, so "03" selects operation index 2.
					selectedLorlavanOperation = parseIntSafe(strID) - 1;
					refundText = strText;
					DebugLog.debug(TAG, "_idxOperacionLorlavanSeleccionada=" + selectedLorlavanOperation);							
					// Sale-named operations open the details dialog when the type matches the sale
					// type and the refund confirmation otherwise. Other operations open the status
					// dialog only for the other type and otherwise do nothing.
					if (PinPadLorlavan.getOperationName(selectedLorlavanOperation).contains("Venta")) {
						if (PinPadLorlavan.getSaleOperationType() == PinPadLorlavan.getOperationType(selectedLorlavanOperation)) showPinPadDetails();
						else showConfirmRefund();
					}
					else {
						if (PinPadLorlavan.getOtherOperationType() == PinPadLorlavan.getOperationType(selectedLorlavanOperation)) showPinPadStatus();
					}
				}
			} 
		} else if (requestCode == 14) {
			///////////////////////////////////////////////////////////////////////////
			// LEVEL TWO CODE 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_INFORMACION");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (strMsg.length() == 2) sendServiceRequest(29, 0, strMsg, 0);
			}
		} else if (requestCode == 6) {
			///////////////////////////////////////////////////////////////////////////
			// Message Presented
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_LISTA_MENSAJES");
				int delete = 0;
				// Without DELETE the value stays 0 and the id is treated as a single message to
				// show.
				if (data.getExtras().containsKey("DELETE")) delete = data.getExtras().getInt("DELETE");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (delete > 0) {
					// Message ids are concatenated with a fixed width
					int idSize = data.getExtras().getInt("IDSIZE");
					while (strMsg.length() >= idSize) {
						int cad = parseIntSafe(strMsg.substring(0, idSize));
						if (cad > 0 && cad <= lastStatus) {
							pendingResultCode = cad - 1;
							removeMessage(pendingResultCode);
							// Reset after each removal so no stale index stays set. The
							// single-message branch below leaves it pointing at the shown message.
							pendingResultCode = -1;
						}
						strMsg = strMsg.substring(idSize);
					}
				} else {
					int cad = parseIntSafe(strMsg);
					if (cad > 0 && cad <= lastStatus) {
						pendingResultCode = cad - 1;
						final String strCompleteMessage = messageList.get(pendingResultCode);
						// The text must be longer than the prefix, so "(D)Calle Mayor" shows
						// "Calle Mayor" under the dispatch title. A bare "(D)" falls through and
						// is shown whole under the message title.
						if (strCompleteMessage.length() > "(D)".length() && 
								strCompleteMessage.substring(0, "(D)".length()).equals("(D)")) {
							cancelMessage = getString(R.string.strDespachoRecibido);
							detailMessage = strCompleteMessage.substring("(D)".length());
						} else if (strCompleteMessage.length() > "(M)".length() && 
								strCompleteMessage.substring(0, "(M)".length()).equals("(M)")) {
							cancelMessage = getString(R.string.strMensajeRecibido);
							detailMessage = strCompleteMessage.substring("(M)".length());
						} else {
							cancelMessage = getString(R.string.strMensajeRecibido);
							detailMessage = strCompleteMessage;
						}
						dialogExtraCo = "";
						// Set before loadLayoutOkCancel2 so the layout is built for the message
						// screen.
						screenState = 9;
						if (isVoiceEnabled()) {
							speak(ConversionUtils.normalizeText(cancelMessage) + ". " + ConversionUtils.normalizeText(detailMessage).replaceAll("\r", "\r\n"));
						}
						loadLayoutOkCancel2(false, true);
					}
				}			
			}
		} else if (requestCode == 22) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Defaults to -1, so only an explicit 1 deletes; any other value opens the
					// selected ticket.
					int delete = bundle.getInt("DELETE", -1);
					if (delete == 1) {
						deleteTrips2(bundle.getStringArrayList("IDX"));
						screenState = 0;
						updateLayout();
					} else {
						final String msg = bundle.getString("TICKET_BUFF");
						selectedTicketIndex = bundle.getInt("TICKET_POS");
						// The page follows the ticket index, and with the fiscal service on, a
						// local copy prints only from page 0.
						currentPage = selectedTicketIndex;
						sendTicketText(msg, false);
					}
				}
			}
		} else if (requestCode == 5) {
			///////////////////////////////////////////////////////////////////////////
			// Destination Selected from list/grid
			///////////////////////////////////////////////////////////////////////////
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "EN onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_DESTINOS");
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String address = bundle.getString("DESTINO");
						// A missing POSITION gives -1. Position 0 swaps in the trip's destination
						// address and coordinates, and 1..6 take a stop's coordinates while
						// keeping the listed address. Any other position, or no current trip,
						// navigates by address alone with null coordinates.
						int position = bundle.getInt("POSITION", -1);
						String latLong = null;
						if (position >= 0 && BravoService.currentTrip != null) {
							switch (position) {
								case 0:
									address = BravoService.currentTrip.getDestinationAddress();
									latLong = BravoService.currentTrip.getDestinationLatLong();
									break;
								case 1:
									latLong = BravoService.currentTrip.getStop1LatLong();
									break;
								case 2:
									latLong = BravoService.currentTrip.getStop2LatLong();
									break;
								case 3:
									latLong = BravoService.currentTrip.getStop3LatLong();
									break;
								case 4:
									latLong = BravoService.currentTrip.getStop4LatLong();
									break;
								case 5:
									latLong = BravoService.currentTrip.getStop5LatLong();
									break;
								case 6:
									latLong = BravoService.currentTrip.getStop6LatLong();
									break;
								default:
									break;
							}
						}
						launchGoogleNavigator(address, latLong);
					}
				}
			}
		} else if (requestCode == 7) {
			///////////////////////////////////////////////////////////////////////////
			// Near Field Communication
			///////////////////////////////////////////////////////////////////////////
			if (resultCode == RESULT_OK) {
				showToast4("PAGO OK NFC " + nfcOption);
			} else {
				showToast4("ERROR EN PAGO NFC " + nfcOption);
			}
			// Starts at 100 and advances after every NFC result, success or not, and is saved each
			// time.
			nfcOption++;
			savePreferences2();
		} else if (requestCode == 8) {
			///////////////////////////////////////////////////////////////////////////
			// PAYMENT DIALOG 
			///////////////////////////////////////////////////////////////////////////
			importesOpen = false;
			onImportesResult2(resultCode, data);
		} else if (requestCode == 15) {
			handlePinpadResult(resultCode, data);
			updateLayout();
		} else if (requestCode == 17) { 
			firmaShown = false;
			// OK and CANCELED both end the service as a card sale and differ only in the signature
			// flag and request 37 versus 47. Other result codes only refresh the layout.
			if (resultCode == RESULT_OK) {
				PinPadLorlavan.setSignatureAccepted(true);
				showToast4("VENTA AUTORIZADA");
				endService2("TARJETA");
				sendServiceRequest(37, 1, "", 0);
			} else if (resultCode == RESULT_CANCELED) {
				PinPadLorlavan.setSignatureAccepted(false);
				showToast4("VENTA AUTORIZADA");
				endService2("TARJETA");
				sendServiceRequest(47, 1, "", 0);
			}
			updateLayout();
		} else if (requestCode == 24) {
			onImportesResult(resultCode, data);
		} else if (requestCode == 25) {
			onTicketResult(resultCode, data);
		} else if (requestCode == 26) {
			DebugLog.debug(TAG, "resultActivityTCC() resultCode=" + resultCode);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Back key pressed
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {			
		DebugLog.debug(TAG, "onBackPressed()");
		// A screenState above 0 is an overlay that back closes. States 34 and 35 use
		// handleBackPress, 6 clears the stop first, and 28 records a declined answer. On the main
		// screen, state 1 resets to idle and 2 and 6 ask before closing the shift.
		if (screenState > 0) {
			if (screenState == 35 || screenState == 34) {
				handleBackPress();
			} else if (screenState == 6) {
				setStopDetected("");
				closeLayout();
			} else if (screenState == 28) {
				setOptionAccepted(false);
				setOptionAnswered(true);
				closeLayout();
			} else {
				closeLayout();
			}
		} else {
			switch (state) {
				case 1: {
					resetToIdleState();
					break;
				}
				case 2:
				case 6: {
					showConfirmShiftClose();
					break;
				}
				default: {
					super.onBackPressed();
					break;
				}
			}
		}		
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Handle main button clicks
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(final View view) {	
		// Always true, so the call button ends an active call and starts one otherwise.
		boolean value = true;
		// The view id is used directly as the button index in the grid.
		int i = view.getId();
		DebugLog.debug(TAG, "onClick() " + i + " layout=" + screenState);
		if (screenState > 0) {
			if (screenState == 38) {
				if (i == 0) loadLayoutAskNif2();
				else closeLayout();
			} else if (screenState == 37) {
				// Screens 37, 36, 29 and 28 close after any button, including ones with no action.
				switch (i) {
					case 0: {
						showFirstOption();
						break;
					}
					case 1: {
						showSecondOption();
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 36) {
				switch (i) {
					case 0: {
						// Storno Ingenico
						invokeIngenicoStorno();
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 29) {
				switch (i) {
					case 0: {
						showAuthCodeDialog();
						break;
					}
					case 1: {
						// Storno Ingenico
						invokeIngenicoStorno();
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 28) {
				switch (i) {
					case 0: {
						setOptionAccepted(true);
						setOptionAnswered(true);
						break;
					}
					case 1: {
						setOptionAccepted(false);
						setOptionAnswered(true);
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 8) {
				// A slot of -1 is a button not shown, and the >= 0 check keeps it from matching.
				if (slotPrint >= 0 && i == slotPrint) {
					if (BravoService.canPrint()) sendServiceRequest(16, 0, "", 0);
				} else if (slotNavigation >= 0 && i == slotNavigation) {
					openDestinations();
				} else if (slotCall >= 0 && i == slotCall) {
					if (isTicketPayable()) {
						if (isTicketAwaitingPayment()) {
							BravoService.toggleCall(BravoService.getCallState() > 0 ? false : value, BravoService.currentTrip.getCustomerPhone());
						} else {
							setDispatchPending(BravoService.currentTrip.isDispatchPending());
						}
					}
				} else if (slotDoor >= 0 && i == slotDoor) {
					// Door and client-in-taxi requests are sent only in state 3 or 9 and when not
					// blocked.
					switch (state) {
						case 3:
						case 9: if (!dispatchBlocked) sendServiceRequest(4, 0, "", 0); break;
						default: break;
					}
				} else if (slotClientInTaxi >= 0 && i == slotClientInTaxi) {
					switch (state) {
						case 3:
						case 9: if (!clientInTaxiBlocked) sendServiceRequest(43, 0, "", 0); break;
						default: break;
					}
				} else {
					// Any other button closes the screen, first activating the service when a
					// dispatch is pending.
					if (hasPendingDispatch()) activateBravoService();
					closeLayout();
				}
			} else {
				switch (screenState) {
					case 12: {
						if (i == indexOk) {
							// The confirmation screen 13 appears only when the shift can be
							// closed; otherwise the click does nothing.
							if (BravoService.canCloseShift()) {
								cancelMessage = getString(R.string.strConfirmarCierre);
								dialogExtraCo = "";
								detailMessage = "";
								screenState = 13;
								updateLayout();
							}
						} else if (i == indexPrint) {
							sendServiceRequest(25, 0, "", 0);
							handleBackPress();
						} else if (i == indexCancel) {
							handleBackPress();
						}
						break;
					}
					case 14: {
						switch (i) {
							case 0: 
								// Print local copy, depends on fiscal service
								if (ts.getFiscalService()) {
									if (currentPage == 0) {
										handleScreenState();
									} else {
										showToast4(getString(R.string.no_print_ticket));
									}
								} else {
									handleScreenState();
								}
								break;
							case 1: startTicketsListActivity(); break;
							// This button may be for invoice request
							case 2:
								if (gridAdapter2.getLabel(2) == getString(R.string.generate_invoice_option)) {
									if (gridAdapter2.isItemEnabled(2)) {
										Navigator.openInvoiceFirstStep(this);
									}
								} else {
									handleBackPress(); 
								}													
								break;
							case 3: handleBackPress(); break;
							default: break;
						}
						break;
					}
					case 20: {
						switch (i) {
							case 0: showCheckScreen(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 26: {
						switch (i) {
							case 0: sendServiceRequest(32, 1, "", 0); handleBackPress(); break;
							case 1: showConfirmRefund(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 32: {
						switch (i) {
							case 0: handleScreenState(); break;
							case 1: 
								// Slot 1 starts a card payment only when labelled as card, and any
								// other label acts as back. Card payment is prepared before the
								// pinpad opens with printAmount.
								if (abonadoAdapter.getLabel(i).equals(getString(R.string.strTarjeta))) {
									BravoService.prepareCardPayment();
									Navigator.openPinpadForPayment(this, printAmount);
								} else handleBackPress();
								break;
							case 2: handleBackPress(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 33: {
						switch (i) {
							case 0: handleScreenState(); break;
							case 1: 
								// Same as the payment screen, but opens the pinpad for a refund.
								if (abonadoAdapter.getLabel(i).equals(getString(R.string.strTarjeta))) {
									BravoService.prepareCardPayment();
									Navigator.openPinpadForRefund(this, printAmount);
								} else handleBackPress();
								break;
							case 2: handleBackPress(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 41: {
						switch (i) {
							// Online mode asks by voice; offline sends request 15 and leaves the
							// screen.
							case 0: if (BravoService.onlineMode) showVoicePrompt(); else { sendServiceRequest(15, 0, "", 0); handleBackPress(); } break;
							case 1: showInfoList(1); break;
							case 2: showInfoList(0); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 42: {
						switch (i) {
							case 0: BravoService.acceptPendingRequest(); break;
							case 1: BravoService.rejectPendingRequest(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					default: {
						switch (i) {
							// On other screens slot 0 continues, slot 2 asks before deleting, and
							// the rest go back.
							case 0: handleScreenState(); break;
							case 2: askDeleteConfirmation(); break;
							default: handleBackPress(); break;
						}
						break;
					}
				}
			}
		} else {
			// Go directly to activity when button pushed
			handleIconClick(i);
		}
	}
	
	
}
