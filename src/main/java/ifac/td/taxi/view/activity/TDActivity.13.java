package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cybevel.config.ConfigData;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.R;
import ifac.td.taxi.app.App;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;

public class TDActivity extends Activity implements View.OnClickListener {

	// Constants
	public static final int CODE_SECOND_STEP = 2;
	public static final int CODE_VOLVER = 1;
	public static final int CODE_27 = 27;
	public static final int CODE_TURN_OFF_SCREEN = 42;

	// Constants
	public static final String LIGHT_ON_KEY = "LIGHT_ON";
	public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";

	public static final int CODE_LOGIN_EFLEET = 43;
	public static final int CODE_CONTADO_FECHA = 45;
	public static final int CODE_CONTADO_NUM_OPERS = 47;
	public static final int CODE_48 = 48;
	public static final int CODE_ABONADO_FECHA = 49;
	public static final int CODE_ABONADO_NUMBER = 50;
	public static final int CODE_51 = 51;
	public static final int CODE_ABONADO_AMOUNT = 52;

	public static final int REQUEST_CODE_13 = 13;
	public static final int REQUEST_CODE_22 = 22;
	public static final int REQUEST_LORLAVAN_DCC = 25;

	public static final int CODE_34B = 34;
	public static final int CODE_35B = 35;

	public static final int CODE_IMPRESORA_INGENICO = 4;

	private static String TAG = "TDActivity";
	public static String BUILD_DATE = "2017-09-12";
	public static boolean addFlag = true;
	public static int amount = 0;
	private static int decimalPlaces = 2;
	private static boolean filterKeyForDistance = true;
	private static boolean filterKeyZone = false;
	private static boolean filterKeyZoneDist = false;
	public static TaxiSettings printer = new TaxiSettings();

	public static String lastMessage = "";
	public static boolean flagK = true;
	public static boolean autoPrint = true;
	public static int pauseLimit = 480;

	public static String deviceManufacturer = "";
	public static String textT = "";
	public static String androidRelease = "";
	public static String textV = "";

	public static ConfigData acreditacio = null;

	private static boolean nifValid = false;
	private static int txsMaskPending = 0;

	private static int carreraScreen = 0;
	private static int extrasAmount = 0;

	// Lorlavan Values
	public static String cancelMessage = "";
	public static String dialogExtraCo = "";
	public static String detailMessage = "";
	public static boolean flagCr = false;
	public static boolean firmaShown = false;

	// Application Screen Variables
	public static int screenState = 0;

	// Stops
	private static String stopDetected = "";
	private static String lastStop = "";

	public static String statusText = "";

	private static String ingenicoTicket = "";

	private static boolean cardPaymentPending	= false;


	///////////////////////////////////////
	// FUNCIONES AUXILIARES ONACTIVITYRESULT
	///////////////////////////////////////

	/**
	 * Función auxiliar de onActivityResult()
	 *
	 * Procesa la información procedente del PinPad Ingenico
	 */
	private void onIngenicoResult(int requestCode, Intent data) {

		// Obtenemos el código de resultado
		int pos = 1;			// Valor por defecto
		// With no intent, pos stays 1, so the payment is treated as denied.
		if (data != null) {
			pos = data.getIntExtra("result", 1);
		} else {
			DebugLog.error(TAG, "resultActivityIngenico() ERROR; null intent from Ingenico");
		}
		String s0 = "resultActivityIngenico() Code Result: ";
		s0 += pos;
		s0 += " from Ingenico PinPad";
		DebugLog.debug(TAG, s0);

		// Actuamos en base a estos datos..
		if (requestCode == Activity.RESULT_OK && pos == 0) {
			// operación autorizada
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_OK " + pos);

			//read extras
			if (data != null) {
				String timestamp = data.getStringExtra("com.ingenico.pos.timestamp");
				if ((timestamp != null) && (timestamp.length() > 0)) {
					DebugLog.debug(TAG, "timestamp: " + timestamp);
				}
				String merchant_id = data.getStringExtra("com.ingenico.pos.merchant_id");
				if ((merchant_id != null) && (merchant_id.length() > 0)) {
					DebugLog.debug(TAG, "merchant_id: " + merchant_id);
				}
				String acquirer_id = data.getStringExtra("com.ingenico.pos.acquirer_id");
				if ((acquirer_id != null) && (acquirer_id.length() > 0)) {
					DebugLog.debug(TAG, "acquirer_id: " + acquirer_id);
				}
				String operation_number = data.getStringExtra("com.ingenico.pos.opration_number");
				if ((operation_number != null) && (operation_number.length() > 0)) {
					DebugLog.debug(TAG, "opration_number: " + operation_number);
				}
				String termid = data.getStringExtra("com.ingenico.pos.termid");
				if ((termid != null) && (termid.length() > 0)) {
					DebugLog.debug(TAG, "termid: " + termid);
				}
				String pan = data.getStringExtra("com.ingenico.pos.pan");
				if ((pan != null) && (pan.length() > 0)) {
					// Solo se registran los últimos dígitos de la tarjeta
					DebugLog.debug(TAG, "pan: ****" + pan.substring(Math.max(0, pan.length() - 4)));
				}
				String exp = data.getStringExtra("com.ingenico.pos.exp");
				if ((exp != null) && (exp.length() > 0)) {
					// The expiry value itself is never logged.
					DebugLog.debug(TAG, "exp: ****");
				}
				String stan = data.getStringExtra("com.ingenico.pos.stan");
				if ((stan != null) && (stan.length() > 0)) {
					DebugLog.debug(TAG, "stan: " + stan);
				}
				String authoritation_number = data.getStringExtra("com.ingenico.pos.authoritation_number");
				if ((authoritation_number != null) && (authoritation_number.length() > 0)) {
					DebugLog.debug(TAG, "authoritation_number: " + authoritation_number);
				}
				String trans_type = data.getStringExtra("com.ingenico.pos.trans_type");
				if ((trans_type != null) && (trans_type.length() > 0)) {
					DebugLog.debug(TAG, "trans_type: " + trans_type);
				}
				// This local amount shadows the static field of the same name, which this method
				// leaves unchanged.
				String amount = data.getStringExtra("com.ingenico.pos.amount");
				if ((amount != null) && (amount.length() > 0)) {
					DebugLog.debug(TAG, "amount: " + amount);
				}
				String CVM = data.getStringExtra("com.ingenico.pos.cvm");
				if ((CVM != null) && (CVM.length() > 0)) {
					DebugLog.debug(TAG, "cvm: " + CVM);
				}

				String ticket = buildCardTicket(false,
						timestamp,
						merchant_id,
						acquirer_id,
						operation_number,
						termid,
						pan,
						exp,
						stan,
						authoritation_number,
						trans_type,
						amount,
						CVM
				);

				ingenicoTicket = ticket;

				// Without the Ingenico printer, the ticket is shown in a dialog and the card
				// payment is marked pending. With it, only ingenicoTicket is set.
				if (!isIngenicoPrinter()) {
					showCardTicketDialog();
					cardPaymentPending = true;
				}
			}
			// Reached only when data was non-null, since a null intent leaves pos at 1.
			completePayment("TARJETA");
			statusText = getString(R.string.operacionAutorizada);
			showPaymentResult();
		} else {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_CANCELED " + pos);
			cardPaymentPending = false;
			statusText = getString(R.string.operacionDenegada);
			// The denial text carries the raw result code on a second line.
			statusText += "\n" + pos;
			showPaymentResult();
		}
	}

	public static void setFilterKeyForDistance(boolean filtrokaveparadadistCFG) {
		filterKeyForDistance = filtrokaveparadadistCFG;
		DebugLog.debug(TAG, "filtrollaveparadadist =" + filtrokaveparadadistCFG);
	}


	/**
	 * Returns false both when the file could not be deleted and when deleteFile threw.
	 */
	public static boolean deleteLocalFile(String fileName) {
		boolean deleted;
		try {
			deleted = App.getInstance()
					.deleteFile(fileName);
		} catch (Exception e) {
			DebugLog.error(TAG, "ERROR: remove() EXCEPTION: " + e.getMessage());
			deleted = false;
		}
		return deleted;
	}

	 ///////////////////////////////////////
	// LANZADORES DE APLICACIONES EXTERNAS
	///////////////////////////////////////

	/**
	 * Lanza la aplicación "Yandex Navigator" para navegar
	 * hasta las coordenadas especificadas como argumentos de entrada.
	 *
	 * @param latitude      Latitud del destino para la navegación
	 * @param longitude     Longitud del destino para la navegación
	 *
	 * @return 'true' cuando se ha lanzado la aplicación "Yandex Navigator".
	 */
	private boolean launchYandexNavigator(final String latitude, final String longitude) {
		DebugLog.debug(TAG, "invocaYandexNavigator() latitude=" + latitude + " longitude=" + longitude);
		// Coordinates are passed as the "lat_to" and "lon_to" string extras. The intent is bound
		// to the Yandex Navigator package, and this method always returns true.
		Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
		intent.setPackage("ru.yandex.yandexnavi");
		intent.putExtra("lat_to", latitude);
		intent.putExtra("lon_to", longitude);
		startActivity(intent);
		return true;
	}

	public static void addTxsMaskPending(int mask) {
		// Bits accumulate with OR; adding a mask never clears bits already pending.
		txsMaskPending |= mask;
		DebugLog.debug(TAG, "setTxsMaskPending(" + mask + ") mTxsMaskPending=" + txsMaskPending);
		// Any call to this method sets nifValid to true.
		nifValid = true;
	}

	public static void clearTxsMaskPending(int mask) {
		// Does nothing, not even setting nifValid, when no bits are pending.
		if (txsMaskPending != 0) {
			txsMaskPending &= mask;
			DebugLog.debug(TAG, "resetTxsMaskPending(" + mask + ") mTxsMaskPending=" + txsMaskPending);
			nifValid = true;
		}
	}

	/**
	 * Función auxiliar de onActivityResult()
	 *
	 * Procesa la información procedente de la pantalla de importes
	 */

	private void onImportesResult2 (int resultCode, Intent data){

		// Defaults come from the current screen values. They are used only if the result intent
		// has no bundle, in which case processImportesResult still runs with code 0.
		int importesCodigo = 0;
		int importesCarrera = carreraScreen;
		int importesTarifa = 0;
		int importesExtras = extrasAmount;
		int importesPeajes = 0;
		int importesTotal = importesCarrera + importesExtras;
		int tarjetaSelected = 0;

		DebugLog.debug(TAG, "resultActivityImportes() _pantallaCarrera=" + carreraScreen);

		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 for a missing key, so a missing amount arrives as 0, not
				// the screen value.
				importesCodigo = extras.getInt("RETORNO");
				importesCarrera = extras.getInt("CARRERA");

				DebugLog.debug(TAG, "local_carrera=" + importesCarrera );

				importesExtras = extras.getInt("EXTRAS");
				importesTarifa = extras.getInt("VARIOS");
				importesPeajes = extras.getInt("PEAJES");
				importesTotal = extras.getInt("TOTAL");

				tarjetaSelected = extras.getInt("TARJETA_SELECTED");
			} else {
				DebugLog.error(TAG, "ERROR: REQUEST_CODE_IMPORTES con bundle==null");
			}

			processImportesResult (importesCodigo, resultCode, importesCarrera, importesExtras, importesTarifa, importesPeajes, importesTotal, tarjetaSelected );
		}
		else
		{
			// With no intent at all, nothing is processed and only flagCr is raised.
			flagCr = true;
			DebugLog.error(TAG, "ERROR: REQUEST_CODE_IMPORTES con data==null");
		}
	}

	public static void setLastStop(String lastStop) {
		TDActivity.lastStop = lastStop;
	}

	///////////////////////////////////////////
	// Funciones de carga de Layouts Auxiliares
	///////////////////////////////////////////

	/**
	 * Carga en pantalla el layout del módulo que interactúa con el PinPad Lorlavan (DCC)
	 *
	 * @param detCancel      Mensaje guardado en detailMessage
	 * @param detAuth        Mensaje guardado en cancelMessage
	 */
	private void loadLayoutLorlaVanDcc(String detCancel, String detAuth) {
		DebugLog.debug(TAG, "loadLayoutLorlaVanDCC()");

		// The detAuth argument goes to cancelMessage and detCancel to detailMessage.
		cancelMessage = detAuth;
		dialogExtraCo = "";
		detailMessage = detCancel;

		// Pantalla Lorlavan DCC
		screenState = 28;
		loadLayoutOkCancel2(true, true);
	}


	public static void setFilterKeyZoneDist(boolean filtrokavezonadistCFG) {
		filterKeyZoneDist = filtrokavezonadistCFG;
		DebugLog.debug(TAG, "filtrollavezonadist =" + filtrokavezonadistCFG);
	}

	/**
	 * Convierte el string de coordenadas GPS recibido al formato "grados y minutos"
	 * para su visualización por pantalla cuando se muestran las coordenadas GPS
	 *
	 * @param coord Cadena con coordenadas GPS.
	 *
	 * @return Cadena de coordenadas GPS convertida a formato "grados y minutos", cadena vacía si son
	 * las coordenadas por defecto (0) o null si la cadena no es válida.
	 */
	public static String formatCoordinates(final String coord){
		// Comprobar que exista la variable y que coincida la longitud
		String newcoord = null;
		// Null or fewer than 21 characters returns null. Characters after position 20 are ignored.
		if ((coord != null) && (coord.length() >= 21)) {
			// Comprobar que no coincida con las coordenadas por defecto (0)
			if(!coord.substring(0,9).equals("0000.0000") || !coord.substring(10,20).equals("00000.0000")){

				// Latitud
				newcoord = "";
				// Expects a fixed-width string: latitude "DDMM.MMMM" at 0-8, its hemisphere letter
				// at 9, longitude "DDDMM.MMMM" at 10-19 and its letter at 20. Leading zeros of the
				// degrees are dropped. For example, "4024.1234N00342.5678W" gives
				// "40°24.1234'N,3°42.5678'W".
				if(coord.charAt(0) == '0')
					newcoord += coord.substring(1, 2);
				else
					newcoord += coord.substring(0, 2);
				newcoord += "°";
				newcoord += coord.substring(2, 9);
				newcoord += "'";
				newcoord += coord.charAt(9);

				// Longitud
				newcoord += ",";
				if(coord.charAt(10) == '0')
					if(coord.charAt(11) == '0')
						newcoord += coord.substring(12, 13);
					else
						newcoord += coord.substring (11, 13);
				else
					newcoord += coord.substring (10, 13);
				newcoord += "°";
				newcoord += coord.substring(13, 20);
				newcoord += "'";
				newcoord += coord.charAt(20);
			} else {
				// Only when both latitude and longitude are all zeros is the result empty rather
				// than null.
				newcoord = "";
			}
		}
		return newcoord;
	}

	public static void setDecimalPlaces(int nd) {
		decimalPlaces = nd;
		DebugLog.debug(TAG, "numerodecimales =" + nd);
	}

	/**
	 * Función auxiliar de onActivityResult()
	 *
	 * Procesa la lectura de pistas magnéticas procedente del PinPad Ingenico
	 */
	private void onIngenicoPrivativaResult(int requestCode, Intent data) {

		// Código resultado
		int pos = 1;			// Valor por defecto
		// Obtenemos el código de resultado
		if (data != null) {
			pos = data.getIntExtra("result", 1);
		} else {
			DebugLog.error(TAG, "resultActivityIngenicoPrivativa() ERROR; null intent from Ingenico");
		}

		String s0 = "resultActivityIngenicoPrivativa() Code Result: ";
		s0 += pos;
		s0 += " from Ingenico PinPad";
		DebugLog.debug(TAG, s0);

		// Tratamiento de código
		if (requestCode == Activity.RESULT_OK) {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_OK " + pos);

			//read extras
			if (data != null) {

				String stMagtrack1Len = data.getStringExtra("com.ingenico.pos.readMagtracksLen1");
				String stMagtrack2Len = data.getStringExtra("com.ingenico.pos.readMagtracksLen2");
				String stMagtrack1Result = data.getStringExtra("com.ingenico.pos.readMagtracksResult1");
				String stMagtrack2Result = data.getStringExtra("com.ingenico.pos.readMagtracksResult2");

				// Missing extras become empty strings so the length checks below cannot fail on
				// null.
				if (stMagtrack1Len == null) {
					stMagtrack1Len = "";
				}
				if (stMagtrack2Len == null) {
					stMagtrack2Len = "";
				}
				if (stMagtrack1Result == null) {
					stMagtrack1Result = "";
				}
				if (stMagtrack2Result == null) {
					stMagtrack2Result = "";
				}

				// El contenido de las pistas no se registra
				DebugLog.debug(TAG, "Code Result: " + pos);
				DebugLog.debug(TAG, "Track 1: ****" + "\n");
				DebugLog.debug(TAG, "Track 1 Length: " + stMagtrack1Len + "\n");
				DebugLog.debug(TAG, "Track 2: ****" + "\n");
				DebugLog.debug(TAG, "Track 2 Length: " + stMagtrack2Len);


				// Si la pista 2 empieza por '9' se extraen los códigos de las posiciones 4-8 y 8-12
				// y el nombre de la pista 1, entre los dos primeros "="
				if ((stMagtrack2Result.length() > 12) && ("9".equals(stMagtrack2Result.substring(0, 1)))) {

					String abonado = stMagtrack2Result.substring(4, 8);

					BravoService.subscriberCode = parseCardField(abonado);

					String autor = stMagtrack2Result.substring(8, 12);

					BravoService.authorCode = parseCardField(autor);

					if (stMagtrack1Result.length() > 3) {

						int idx1 = stMagtrack1Result.indexOf("=");

						if ((idx1 > 0) && (idx1 < (stMagtrack1Result.length() - 1))) {

							// idx2 is searched after the first '=' and then made absolute. If
							// there is no second '=', indexOf gives -1, so idx2 equals idx1 and
							// the name is skipped. Adjacent "==" is skipped too, so an empty name
							// is never stored. For example, "X=NAME=..." gives idx1=1, idx2=6 and
							// the name "NAME".
							int idx2 = stMagtrack1Result.substring(idx1 + 1).indexOf("=");

							idx2 += idx1 + 1;

							if ((idx2 > (idx1 + 1)) && (idx2 < stMagtrack1Result.length())) {

								String nombre = stMagtrack1Result.substring(idx1 + 1, idx2);

								BravoService.setCardHolderName(nombre);

								DebugLog.debug(TAG, "IDX1=" + (idx1 + 1) + "IDX2=" + idx2 + "NAME=" + BravoService.getCardHolderName());
							}

						}

					}

					BravoService.cardRead = true;


					int idFinalT = 0;

					if (BravoService.paymentEnabled && (BravoService.paymentConfig !=null)) {
						idFinalT = BravoService.paymentConfig.getPaymentType();
					}

					// Payment type 5 opens the card subscriber layout. Any other value, or
					// payments disabled or unconfigured, opens the street layout.
					if (idFinalT == 5) {
						loadLayoutAbonadoTarjeta();
					} else {
						loadLayoutAbonadoCalle();
					}
				}
			}
		} else {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_CANCELED " + pos);
		}
	}

	public static void setStopDetected(String stopDetected) {
		DebugLog.debug(TAG, "set_ParadaDetectada=" + stopDetected);
		TDActivity.stopDetected = stopDetected;
	}

	public static void setFilterKeyZone(boolean filtrokavezonaCFG) {
		filterKeyZone = filtrokavezonaCFG;
		DebugLog.debug(TAG, "filtrollavezona =" + filtrokavezonaCFG);
	}


	 ///////////////////
	// LANZAR APLICACIONES EXTERNAS
	///////////////////

	/**
	 * Lanza la aplicación de navegación seleccionada en la configuración para navegar
	 * hasta la cadena de texto especificada como argumento y, opcionalmente, hasta las coordenadas
	 * GPS especificadas también como argumento de entrada.
	 *
	 * @param address      Dirección en formato textual para realizar la navegación mediante la aplicación externa.
	 * @param coord    Coordenadas GPS de la posición del destino para la navegación
	 *
	 * @return 'true' si se ha lanzado Google Navigation, o "false" en caso contrario.
	 */
	private boolean launchGoogleNavigator(String address, final String coord) {
		boolean result = false;

		String lat = null;
		String lon = null;

		//Google Navigation in regular mode
		if (TDActivity.getNavigatorType() == 0) {
			String frmtAddr = "";

			String coordinates = formatCoordinates(coord);

			// Hay coordenadas
			if (coordinates != null && coordinates.length() > 0) {
				// Hay dirección. Se muestran ambos en pantalla
				if (address != null && address.length() > 0) {
					frmtAddr = coordinates + "\r\n" + address;
				} else {
					frmtAddr = coordinates;
				}
				// Coordinates take precedence over the address for the query, but both are shown
				// on screen.
				address = "q=" + coordinates;
			}
			// Si no hay coordenadas, se muestra la dirección
			else {
				if (address != null && address.length() > 0) {
					frmtAddr = address;
					address = "q=" + address;
				} else {
					// With neither coordinates nor address, the navigation URI is
					// "google.navigation:fd=true".
					address = "fd=true";
				}
			}
			address = "google.navigation:" + address;

			try {
				if (frmtAddr.length() > 0) {
					DebugLog.debug(TAG, "invocaGoogleNavigator=" + frmtAddr);
					displayDestination(frmtAddr);
				}
				// Throws ActivityNotFoundException when no app handles the google.navigation URI.
				// That case is logged and false is returned.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(address));
				startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
				DebugLog.error(TAG, "ERROR invocaGoogleNavigator() e=" + e.getMessage());
				result = false;
			}
		} // if TDActivity.getNavigatorType() == 0
		// Yandex Navigator o mapa interno
		else {
			String coordinates = formatCoordinates(coord);

			// Si no hay coordenadas válidas se usa la posición del LocationTracker
			if ((coordinates != null) && (coordinates.length() > 0)) {
				lat = getCoordinate(false, coord);
				lon = getCoordinate(true, coord);
			}

			// An unusable or absent coordinate string falls back to the tracker's current
			// position.
			if ((lat == null) || (lon == null) || (lat.length()<1) || (lon.length()<1)) {
				lat = LocationTracker.getLatitude(true);
				lon = LocationTracker.getLongitude(true);
			}

			// Yandex is used only when type 2 is selected and the app is installed. Every other
			// non-zero type opens the internal map.
			if (getNavigatorType() == 2 && isYandexNaviInstalled()) {
				lat = ConversionUtils.formatLatitude(lat);
				lon = ConversionUtils.formatLongitude(lon);
				launchYandexNavigator(lat, lon);
			} else { //use Mapa interno
				showInternalMap(lat, lon);
			}
		}

		// True only when the Google path started an activity. The Yandex and internal map paths
		// always return false.
		return result;
	}

	private void onUserConfigResult(int requestCode, Intent data){

		// Only changes to shuttle mode, navigator, victory URL, screen turn-off or the PinPad
		// serial rebuild the main layout. Other settings are just saved.
		boolean bHayCambios = false;

		if (requestCode == RESULT_OK) {

			DebugLog.debug(TAG, "resultActivityUserConfig() resultCode=RESULT_OK");

			if (data != null) {

				Bundle extras = data.getExtras();
				if (extras != null) {
					int shuttle = 0;
					int navigator = 0;
					int victory_on = 0;
					int turnofscree = 0;
					int lorlavan_pinpad = 0;
					int entornoLorlavan = 0;
					int blind_office = 0;
					int beep_on = 0;
					int vibrator_on = 0;
					int volver_on = 0;
					int show_navig = 0;
					int light_off = 0;
					int led_on = 0;
					int efleet = 0;
					int ingenico = 0;

					int old_shuttle = 0;
					int old_navig = 0;
					int old_victory_on = 0;
					int old_turnofscree = 0;
					int old_lorlavan_pinpad = 0;
					int old_entornoLorlavan = 0;

					// Missing integer keys read as 0, so an absent option turns that setting off.
					shuttle = extras.getInt("SHUTTLE_MODE");
					old_shuttle = getShuttleMode();
					if (shuttle != old_shuttle) {

						DebugLog.debug(TAG, "old_shuttle " + old_shuttle);
						DebugLog.debug(TAG, "New shuttle " + shuttle);

						setShuttleMode(shuttle);
						bHayCambios = true;
					}

					int tts = extras.getInt("TTS");
					if ((isTtsEnabled() ? 1 : 0) != tts)
					{
						setTtsEnabled(tts != 0);
					}

					int ttsMsg = extras.getInt("TTS_MSG");
					if ((isTtsMessagesEnabled() ? 1 : 0) != ttsMsg)
					{
						setTtsMessagesEnabled(ttsMsg != 0);
					}

					int ttsDispatch = extras.getInt("TTS_DISPATCH");
					if ((isTtsDispatchEnabled() ? 1 : 0) != ttsDispatch)
					{
						setTtsDispatchEnabled(ttsDispatch != 0);
					}

					navigator = extras.getInt("NAVIGATOR_TYPE");
					old_navig = getNavigatorType();
					if (navigator != old_navig) {

						DebugLog.debug(TAG, "old_navig " + old_navig);
						DebugLog.debug(TAG, "New navig " + navigator);

						setNavigatorType(navigator);
						bHayCambios = true;
					}


					victory_on = extras.getInt("VICTORY_URL");
					old_victory_on = getVictoryUrl();
					if (victory_on != old_victory_on) {

						DebugLog.debug(TAG, "Antiguo victory_url " + old_victory_on);
						DebugLog.debug(TAG, "Nuevo victory_url " + victory_on);

						setVictoryUrl(victory_on);
						bHayCambios = true;
					}

					turnofscree = extras.getInt("TURN_OFF_SCREEN");
					old_turnofscree = getVictoryUrl();
					if (turnofscree != old_turnofscree) {

						DebugLog.debug(TAG, "Antiguo turnoff " + old_turnofscree);
						DebugLog.debug(TAG, "Nuevo turnoff " + turnofscree);

						setTurnOffScreen(turnofscree);
						bHayCambios = true;
					}


					// Número de serie del PinPad Lorlavan
					String str = extras.getString("SERIAL_NUMBER");
					// Serial numbers of six characters or fewer are ignored.
					if ((str != null) && (str.length() > 6)) {

						bHayCambios = PinPadLorlavan.setSerialNumber(str);

					}


					// obtención del número de teléfono al que llamar
					String numeoroLlamada = extras.getString("PHONE_CALL");

					if (numeoroLlamada != null) {
						BravoService.setPhoneCallNumber(numeoroLlamada);
					}

					int iValue =

							extras.getInt("PHONE_CALL_TIMER");

					// Always applied; 0 when the key is missing.
					BravoService.setPhoneCallTimer(iValue);

					iValue =

							extras.getInt("MINUTES_BEFORE_WARNING");

					BravoService.setMinutesBeforeWarning(iValue);

					lorlavan_pinpad = extras.getInt("PINPAD_TYPE");
					old_lorlavan_pinpad = getPinpadType();
					if (lorlavan_pinpad != old_lorlavan_pinpad) {

						DebugLog.debug(TAG, "Antiguo PINPAD " + old_lorlavan_pinpad);
						DebugLog.debug(TAG, "Nuevo PINPAD " + lorlavan_pinpad);

						setPinpadType(lorlavan_pinpad);
					}

					entornoLorlavan = extras.getInt("ENTORNO");
					old_entornoLorlavan = PinPadLorlavan.getEnvironment();
					if (entornoLorlavan != old_entornoLorlavan) {

						DebugLog.debug(TAG, "Antiguo entorno " + old_entornoLorlavan);
						DebugLog.debug(TAG, "Nuevo entorno " + entornoLorlavan);

						PinPadLorlavan.setEnvironment(entornoLorlavan);
					}

					blind_office = extras.getInt("BLIND_LOCUTION");
					setBlindLocution(blind_office);


					beep_on = extras.getInt("BEEP_NO_BT");


					if ((isBeepNoBt() ? 1 : 0) != beep_on)
					{
						setBeepNoBt(beep_on != 0);
					}

					vibrator_on = extras.getInt("VIBRATE_NO_BT");

					if ((isVibrateNoBt() ? 1 : 0) != vibrator_on)
					{
						setVibrateNoBt(vibrator_on != 0);
					}

					volver_on = extras.getInt("VOLVER");

					if ((isVolverEnabled() ? 1 : 0) != volver_on)
					{
						setVolverEnabled(volver_on != 0);
					}

					show_navig = extras.getInt("SHOW_NAVIGATOR");

					if ((isShowNavigator() ? 1 : 0) != show_navig)
					{
						setShowNavigator(show_navig != 0);
					}

					light_off = extras.getInt("LIGHT_OFF");

					if ((BravoService.isLightOff() ? 1 : 0) != light_off)
					{
						BravoService.setLightOff(light_off != 0);
					}

					led_on = extras.getInt("STATE_LIGHT");
					if ((isStateLight() ? 1 : 0) != led_on) {

						setStateLight(led_on != 0);
					}

					efleet = extras.getInt("EFLEET");

					if ((isEfleetEnabled() ? 1 : 0) != efleet)
					{
						setEfleetEnabled(efleet != 0);
					}

					// The Ingenico printer option is read only while Ingenico is enabled.
					// Otherwise the stored value is kept.
					if (isIngenicoEnabled()) {
						ingenico = extras.getInt("IMPRESORA_INGENICO");
						if ((isIngenicoPrinter() ? 1 : 0) != ingenico)
						{
							setIngenicoPrinter(ingenico != 0);
						}
					}

					// Diferentes métodos de tratamiento del tono
					if (extras.containsKey("RINGTONE_TITLE")) {
						setRingtoneTitle(extras.getString("RINGTONE_TITLE"));
					}
					// An absent URI clears the stored ringtone, while an absent title keeps the
					// previous one.
					if (extras.containsKey("RINGTONE_URI")) {
						setRingtoneUri((Uri)extras.getParcelable("RINGTONE_URI"));
					}
					else {
						setRingtoneUri((Uri) null);
					}

					// Diferentes métodos de tratamiento de la notificación
					if (extras.containsKey("NOTIFICATION_TITLE")) {
						setNotificationTitle(extras.getString("NOTIFICATION_TITLE"));
					}
					// Same as the ringtone: a missing URI clears it, a missing title is left as
					// is.
					if (extras.containsKey("NOTIFICATION_URI")) {
						setNotificationUri((Uri)extras.getParcelable("NOTIFICATION_URI"));
					}
					else {
						setNotificationUri((Uri)null);
					}

					// Preferences are saved on every successful result, whether or not anything
					// changed.
					savePreferences();

					if (bHayCambios) {
						setupMainLayout();
					}
				}
			}
		}
	}
}
