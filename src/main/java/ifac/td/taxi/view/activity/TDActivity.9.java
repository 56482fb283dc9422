package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.td.taxi.DebugLog;
import com.td.taxi.GpsController;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import java.util.Locale;

/**
 * Each show method fills cancelMessage, dialogExtraCo, detailMessage and screenState before
 * calling loadLayoutOkCancel2, so the layout call has to stay last.
 */
public class TDActivity extends Activity implements View.OnClickListener {
	public static final int SCREEN_SETTINGS = 8;
	public static final int SCREEN_VOICE = 17;
	public static final String CONFIG_COURTESY = "CONFIG_COURTESY";
	public static final int SCREEN_PINPAD_DETAILS = 26;
	public static final int SCREEN_PINPAD_INFO = 28;
	public static final String RESPONSE_OK = "00";
	public static final String BRAVO_CPD = "bravocpd";
	public static final int LEVEL_MEDIUM = 2;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_HIGH = 3;
	public static final int LEVEL_NONE = 0;
	public static final int OPTION_OFF = 0;
	public static final int OPTION_ON = 1;
	public static final String LEFT_TIME_IN_MINUTES = "LEFT_TIME_IN_MINUTES";
	public static final int ICON_STATE_WARNING = 6;
	public static final String ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";

	private static String TAG = "TDActivity";

	public static String releaseDate = "2017-09-12";

	public static boolean debugMode = false;
    public static boolean addFlag = true;

	private static String APP_PACKAGE = "ifac.td.taxi";

	public static int gpsMode = 0;

	public static float scaleFactor = 1.5F;

	public static String createServiceConnection = "";
	public static CharSequence displayText = "";

	public static boolean btConnectPending = false;
	public static boolean btSettingsOpen = false;

	public static String pinBt = "";

	private static BravoService bravoService = null;

	public static int lastState = 0;
	public static int currentState = 1;

	public static String dispatchText = "";

	public static String cancelMessage = "";
	public static String dialogExtraCo = "";
	public static String detailMessage = "";
	public static int screenState = 0;

	public static int countA = 4; // Estado marcador
	private static int gpsState = 4;
	public static int buttonCount = 4;
	public static boolean connected = true;

	private static String refundText = "";
	private static String currencyAmount = "10.00";
	private static String currencyCode3 = "USD";
	private static String markupPercent = "2.0";
	private static String exchangeRate2 = "0.784966";
	private static String paymentProvider = "Comercia Global Payments";

	private static String receiptBody = "";

	private boolean firstRun;


	/**
	 * Builds the non-receipt notice with \r line ends and sends it as a pinpad request. With the
	 * defaults the rate line reads "1.00 USD=0.784966" followed by the currency symbol.
	 */
	private void showNonValidReceipt(){
		// receiptBody is static and built with +=, so it must be emptied first or the previous
		// receipt would be appended to.
		receiptBody = "";

		receiptBody += "------------------------\r";
		receiptBody += "NO VALIDO\r";
		receiptBody += "COMO DOCUMENTO DE VENTA\r";
		receiptBody += "------------------------\r";
		receiptBody += "ATTENTION! THIS\r";
		receiptBody += "IS NOT A RECEIPT\r";
		receiptBody += "PLEASE READ BELOW:\r";
		receiptBody += "You have the choice of\r";
		receiptBody += "paying your bill\r";
		receiptBody += "in either:\r";
		receiptBody += "* " + currencyAmount + getCurrencySymbol() +"\r";
		receiptBody += "or\r";
		receiptBody += "* " + TDActivity.getPriceWithCurrency() + "\r";
		receiptBody += "1.00 " + currencyCode3 + "="+exchangeRate2+getCurrencySymbol()+"\r";
		receiptBody += "INCLUDES " + markupPercent +"% MARK-UP\r";
		receiptBody += "over whole sale rate\r";
		receiptBody += "Service and Exchange\r";
		receiptBody += "rate provided by\r";
		receiptBody += paymentProvider +"\r";
		receiptBody += " on " + formatToday() +"\r";
		receiptBody += "COMISSION = 0%\r";
		receiptBody += "Once you have made your\r";
		receiptBody += "choice, You need to tell\r";
		receiptBody += "the person assisting you\r";
		receiptBody += "with this sale which\r";
		receiptBody += "currency you wish to be\r";
		receiptBody += "billed in for this\r";
		receiptBody += "transaction\r";

		receiptBody += "------------------------\r";
		receiptBody += "CORTE Y ENTREGUE AL \r";
		receiptBody += "CLIENTE\r";
		receiptBody += "------------------------\r";

		sendPinpadRequest(39, 0, receiptBody, 0);
	}

	private void showConfirmShiftClose() {
		cancelMessage = getString(R.string.confirmarCierreTurno);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 2;
		loadLayoutOkCancel2(true, true);
	}

	private void showCentral() {
		cancelMessage = getString(R.string.strCentral);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 41;
		loadLayoutOkCancel2(false, true);
	}

	private void showLights() {
		cancelMessage = "LUCES";
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 42;
		loadLayoutOkCancel2(false, true);
	}

    private void showVoicePrompt() {
        cancelMessage = getString(R.string.strAskPeticionVoz);
        dialogExtraCo = "";
        detailMessage = "";
        screenState = 18;
        loadLayoutOkCancel2(true, true);
    }

	private void showGpsInfo() {
		// Screen 11 is this GPS screen (set at the end of this method), so the debug line is
		// logged only on entry from another screen, not on each refresh.
		if (screenState != 11) {
			DebugLog.debug(TAG, "loadLayoutGPS()");
		}
		cancelMessage = isExternalGps() ? getString(R.string.strGPSExterno) : getString(R.string.strGPSInterno);
		// The GPS type is appended only when it is not empty.
		if (isExternalGps() && GpsController.getGpsType().length() > 0) {
			cancelMessage = cancelMessage +" ["+ GpsController.getGpsType() +"]";
		}

        // An asterisk marks a position without a valid fix
        if (!LocationTracker.hasGpsFix())
            cancelMessage = cancelMessage + "*";

        dialogExtraCo = getString(R.string.strGPSHoraUTC) + " " +
                LocationTracker.getUtcTime(true)+"\r\n";

		// Satellites in use, then satellites in view in brackets, both padded to two digits, e.g.
		// 7 and 12 give "07 [12]".
		dialogExtraCo +=getString(R.string.strGPSSatelites) +" "
				+String.format(Locale.US,"%02d",LocationTracker.getSatellitesInUse())
				+" ["+ String.format(Locale.US,"%02d",LocationTracker.getSatellitesInView())+"]";
		// The cast truncates HDOP, so 1.8 is shown as "1".
		dialogExtraCo +="  HDOP: " +
                String.format(Locale.US,"%d",(int)LocationTracker.getHdop())
				+"\r\n";
		dialogExtraCo +=getString(R.string.strGPSLatitud) +" "+
                LocationTracker.getLatitudeText(true)+" \r\n";

		dialogExtraCo +=getString(R.string.strGPSLongitud) +" "+
                LocationTracker.getLongitudeText(true);

		if (DebugLog.isDebugEnabled())
			dialogExtraCo +="\r\n"+ LocationTracker.getSpeedText() + " km/h "+ LocationTracker.getBearingText() + "\u00B0";

		detailMessage = "";

		if (DebugLog.isDebugEnabled()) {
			int sensors =  BluetoothLink.getSensors();
			int sensors2 =  BluetoothLink.getSensors2();
			int totalTicks =  BluetoothLink.getTotalTicks();

			// Only the low four bits of each sensor value are shown, as one hex digit each. For
			// example sensors 0x1A and sensors2 3 give "S: A3". sensors2 alone does not trigger
			// this line.
			if( sensors > 0 || totalTicks > 0 ) {
                dialogExtraCo += " \r\n";
                dialogExtraCo +="S: "+String.format(Locale.US,"%X",
						( sensors)&0x0f );
                dialogExtraCo +=String.format(Locale.US,"%X",
						( sensors2)&0x0f );
                dialogExtraCo +="    M: "+ totalTicks;
			}

			// Per-constellation details need both a bravoService and GPS type "S". Index 0 is
			// labelled GPS and index 1 GLN.
			if (bravoService != null && GpsController.getGpsType().equals("S")) {
				detailMessage = "GPS: "+ bravoService.gpsHandler.nmeaParser.satelliteStats.getSatelliteId(0) + "("+ bravoService.gpsHandler.nmeaParser.satelliteStats.getElevation(0) + ") db:"+ bravoService.gpsHandler.nmeaParser.satelliteStats.getSnr(0) + "("+ bravoService.gpsHandler.nmeaParser.satelliteStats.getAzimuth(0) + ")";
				detailMessage +=" \r\n";
				detailMessage += "GLN: "+ bravoService.gpsHandler.nmeaParser.satelliteStats.getSatelliteId(1) + "("+ bravoService.gpsHandler.nmeaParser.satelliteStats.getElevation(1) + ") db:"+ bravoService.gpsHandler.nmeaParser.satelliteStats.getSnr(1) + "("+ bravoService.gpsHandler.nmeaParser.satelliteStats.getAzimuth(1) + ")";
			}
		}

		screenState = 11;
		loadLayoutOkCancel2(false, true);
	}

	/**
	 * Returns versionCode padded to three digits, e.g. 42 gives "042" and 1234 stays "1234". If
	 * the package lookup fails, version stays 0, the result is "000", and nothing in the info
	 * block runs.
	 */
	private String loadVersionInfo() {

		String versionString;
		// Get the version code...
		int version = 0;
	    PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.error(TAG, "ERROR getPackageInfo()"+ e.getMessage());
		}
		if (info != null) {
			version = info.versionCode;
			APP_PACKAGE = info.packageName;
			DebugLog.debug(TAG, "packageName="+ APP_PACKAGE);

			setReturnCode(version);
			setDriverStop( getAppVersionCode() );

			// clearApkFile runs only when getCurrentStep is positive and equal to getTripType.
			if ( getCurrentStep() > 0 ) {
				if ( getTripType() == getCurrentStep() ) {
					clearApkFile();
				}
			}
		}

		versionString = String.format(Locale.US,"%03d",version);
		return versionString;
	}

	private void showPinPadStatus() {
		cancelMessage = "";
		dialogExtraCo = "";

        detailMessage = PinPadLorlavan.getLastCurrency();
        // Pinpad text uses \r as its line end (as in the receipt above); replacing it with \n lets
        // the dialog break lines.
        detailMessage = detailMessage.replaceAll("\r", "\n");

		screenState = 25;
		loadLayoutOkCancel2(true, true);
	}

	private void showPinPadDetails() {
		cancelMessage = "";
		dialogExtraCo = "";

	    detailMessage = PinPadLorlavan.getPinPadModel();
        detailMessage = detailMessage.replaceAll("\r", "\n");

        screenState = 26;
		loadLayoutOkCancel2(true, true);
	}

	private void showConfirmRefund() {
		cancelMessage = getString(R.string.strConfirmaDevolucion);
		dialogExtraCo = "";
		detailMessage = refundText;

		screenState = 24;
		loadLayoutOkCancel2(true, true);
	}

    private Context getAppContext() {
        return getApplicationContext();
    }

	private void updateAlarmIcon() {

		// The alarm view may be absent from the current layout, so a missing view is skipped
		// silently.
		TextView estadoAlarm = (TextView) findViewById(R.id.estadoAlarm);
		if (estadoAlarm != null) {
			// Occupied state takes priority over the always-on alarm. Driver id "0" shows green,
			// any other id orange.
			if (LocationTracker.isOccupiedState()) {
				Typeface iconFont = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");

				int alarmStateColor;
				if (LocationTracker.getDriverId().equals("0")) {
					alarmStateColor = 0xFF00FF00;
				} else {
					alarmStateColor = 0xFFFF9900;
				}
				estadoAlarm.setTypeface(iconFont);
				estadoAlarm.setTextColor(alarmStateColor);
				estadoAlarm.setVisibility(View.VISIBLE);
			} else if (BluetoothLink.isAlarmAlwaysOn()) {
                Typeface iconFont = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
				estadoAlarm.setTypeface(iconFont);
				estadoAlarm.setTextColor(Color.RED);
				estadoAlarm.setVisibility(View.VISIBLE);
			} else {
				estadoAlarm.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For all three icons, state 1 is red, 4 is grey, and any other value green. The taximeter and
	 * server icons also use yellow for 6, but the GPS icon has no yellow. The fields start at 4,
	 * so all icons begin grey.
	 */
	private void updateRadarIcons() {

		int taximeter_icon;
		int server_icon;
		int gps_icon;
		ImageView radar_icon_km = null;
		ImageView radar_icon_gps = null;
		ImageView radar_icon_server = null;

		radar_icon_gps = (ImageView)findViewById(R.id.radar_icon_gps);
		if (radar_icon_gps != null) {

			switch (gpsState) {
				case  1:
					gps_icon = R.drawable.icn_satelite_rojo;
					break;
				case  4:
					gps_icon = R.drawable.icn_satelite_gris;
					break;
				default:
					gps_icon = R.drawable.icn_satelite_verde;
					break;
			}
			radar_icon_gps.setImageResource(gps_icon);
		}

		radar_icon_km = (ImageView)findViewById(R.id.radar_icon_taximetro);
		if (radar_icon_km != null) {

			switch (countA) {
				case 1:
					taximeter_icon = R.drawable.icn_taximetro_rojo;
					break;
				case 4:
					taximeter_icon = R.drawable.icn_taximetro_gris;
					break;
				case 6:
					taximeter_icon = R.drawable.icn_taximetro_amarillo;
					break;
				default:
					taximeter_icon = R.drawable.icn_taximetro_verde;
					break;
			}
			radar_icon_km.setImageResource(taximeter_icon);
		}

		radar_icon_server = (ImageView)findViewById(R.id.radar_icon_server);
		if (radar_icon_server != null) {

			switch (buttonCount) {
				case 1:
					server_icon = R.drawable.icn_server_rojo;
					break;
				case 4:
					server_icon = R.drawable.icn_server_gris;
					break;
				case 6:
					server_icon = R.drawable.icn_server_amarillo;
					break;
				default:
					server_icon = R.drawable.icn_server_verde;
					break;
			}
			radar_icon_server.setImageResource(server_icon);
		}


		TextView rightText = (TextView) findViewById(R.id.right_text);
		TextView leftText = (TextView) findViewById(R.id.left_text);
        TextView estadoVehiculo = (TextView) findViewById(R.id.estadoVehiculo);
		Typeface font;

		updateAlarmIcon();

		// Texts are updated only when all three views exist in the current layout. Left and right
		// are cleared first, so states that never set them (1, 6, 8) show them blank.
		if (estadoVehiculo != null && leftText != null && rightText != null) {
			leftText.setText("");
			rightText.setText("");

			// Both branches set white text; only the bottom background differs while the Bluetooth
			// settings are open.
			if (btConnectPending) {
				final LinearLayout layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
				if (layoutBottom != null) {
					if (btSettingsOpen) {
						leftText.setTextColor(Color.WHITE);
						layoutBottom.setBackgroundResource(R.drawable.boto_taronja);
					} else {
						leftText.setTextColor(Color.WHITE);
						layoutBottom.setBackgroundResource(R.drawable.backgroundbottom);
					}
				}
			}

			switch (currentState) {
				case 1:
					estadoVehiculo.setText(getString(R.string.strFueraDeServicio));
					estadoVehiculo.setTextColor(Color.WHITE);
					break;
				case 2:
					rightText.setText(createServiceConnection);
					rightText.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(R.string.strLibre));
					estadoVehiculo.setTextColor(Color.GREEN);
					// A non-empty freeStatusText replaces the clock and is always shown in red.
					if (BravoService.freeStatusText.equals("")) {
						leftText.setText(getTimeText());
	                    // firstRun shows the clock in red instead of green; the same rule repeats
	                    // in the other states.
	                    if (firstRun) {
	                        leftText.setTextColor(Color.RED);
	                    } else {
	                        leftText.setTextColor(Color.GREEN);
	                    }
					} else {
						leftText.setText(BravoService.freeStatusText);
						leftText.setTextColor(Color.RED);
					}
					break;
				case 3:
					rightText.setText(createServiceConnection);
					// Bit 4 of stateFlags switches to the FontAwesome exchange icon in orange. The
					// typeface set here stays on estadoVehiculo afterwards, because only states 3
					// and 9 ever set it.
					if (!BravoService.stateFlags.isSet(4)) {
						font = Typeface.createFromAsset(getAssets(), "smarttdfont.otf");
						estadoVehiculo.setTypeface(font);
						estadoVehiculo.setText(getString(R.string.strDespachado));
						estadoVehiculo.setTextColor(Color.CYAN);
					} else {
						font = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
	    				estadoVehiculo.setTypeface(font);
						estadoVehiculo.setText(getString(R.string.icon_exchange) + " " + getString(R.string.strDespachadoNoConfirmado));
						estadoVehiculo.setTextColor(0xFFFF9900);
					}
					if (BravoService.dispatchedStatusText.equals("")) {
						leftText.setText(getTimeText());
						if (firstRun)
							leftText.setTextColor(Color.RED);
						else
							leftText.setTextColor(Color.GREEN);
					} else {
						leftText.setText(BravoService.dispatchedStatusText);
						leftText.setTextColor(Color.YELLOW);
					}
					break;
				case 4:
					rightText.setText(displayText);
					rightText.setTextColor(Color.WHITE);
					// A Bluetooth transaction state code of 3 selects the to-pay text instead of
					// occupied.
					estadoVehiculo.setText(getString(BluetoothLink.getTxStateCode()==3?R.string.strAPagar:R.string.strOcupado));
					estadoVehiculo.setTextColor(Color.RED);
					if (createServiceConnection.equals("")) {
						leftText.setText(getTimeText());
						if (firstRun)
							leftText.setTextColor(Color.RED);
						else
							leftText.setTextColor(Color.GREEN);
					} else {
						leftText.setText(createServiceConnection);
						leftText.setTextColor(Color.WHITE);
					}
					break;
				// States 5 and 10 always show the payment label in yellow; only the left text
				// differs, showing the clock when there is no connection text.
				case 5:
				case 10:
					if (createServiceConnection.equals("")) {
						leftText.setText(getTimeText());
                        if (firstRun) {
							leftText.setTextColor(Color.RED);
							rightText.setTextColor(Color.WHITE);
							estadoVehiculo.setText(getString(R.string.strPago));
							estadoVehiculo.setTextColor(Color.YELLOW);
                        } else {
							leftText.setTextColor(Color.GREEN);
							rightText.setTextColor(Color.WHITE);
							estadoVehiculo.setText(getString(R.string.strPago));
							estadoVehiculo.setTextColor(Color.YELLOW);
                        }
                    } else {
                        leftText.setText(createServiceConnection);
						leftText.setTextColor(Color.WHITE);
						rightText.setTextColor(Color.WHITE);
						estadoVehiculo.setText(getString(R.string.strPago));
						estadoVehiculo.setTextColor(Color.YELLOW);
                    }
					break;
				case 6:
					estadoVehiculo.setText(getString(R.string.strLibre));
					estadoVehiculo.setTextColor(Color.GREEN);
					break;
				case 7:
					rightText.setText(displayText);
					rightText.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(BluetoothLink.getTxStateCode()==3?R.string.strAPagar:R.string.strOcupado));
					estadoVehiculo.setTextColor(Color.RED);
					leftText.setText(getTimeText());
					if (firstRun)
						leftText.setTextColor(Color.RED);
					else
						leftText.setTextColor(Color.GREEN);
					break;
				case 8:
					rightText.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(R.string.strPago));
					estadoVehiculo.setTextColor(Color.YELLOW);
					break;
				case 9:
				    rightText.setText(displayText);
                    rightText.setTextColor(Color.WHITE);
                    if (!BravoService.stateFlags.isSet(4)) {
        				font = Typeface.createFromAsset(getAssets(), "smarttdfont.otf");
        				estadoVehiculo.setTypeface(font);
        				estadoVehiculo.setText(getString(BluetoothLink.getTxStateCode()==3?R.string.strAPagar:R.string.strOcupado));
        				estadoVehiculo.setTextColor(Color.RED);
                    } else {
                        font = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
	    				estadoVehiculo.setTypeface(font);
						estadoVehiculo.setText(getString(R.string.icon_exchange) + " " +
								getString(BluetoothLink.getTxStateCode()==3?R.string.strAPagar:R.string.strOcupado));
						estadoVehiculo.setTextColor(0xFFFF9900);
                    }
                    if (createServiceConnection.equals("")) {
                        leftText.setText(getTimeText());
                        if (firstRun)
							leftText.setTextColor(Color.RED);
                        else
							leftText.setTextColor(Color.GREEN);
					} else {
						leftText.setText(createServiceConnection);
						leftText.setTextColor(Color.WHITE);
					}
					break;
				default:
					break;
			}
		}
		// connected is cleared after every refresh, even when none of the views were found.
		connected = false;
	}


}
