package ifac.td.taxi.service;
import android.app.Service;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.Coordinates;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;

import ifac.td.taxi.bluetooth.FeatureFlags;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.statistic.codes.Codes;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.DispatchActivity;
import ifac.td.taxi.view.activity.TDActivity;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class BravoService extends Service implements BravoServiceCallback {

    public final static int FUNCTION_ABONADO_CALLE 	= 26;

    public static final int CODE_TIMEOUT_45 = 45;
    public static final int TIMEOUT_MS = 900;

    public static final char CHAR_CODE_B = 66;
    public static final char CHAR_CODE_C = 67;

    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    public static final int FUNCTION_STATE_CODE = 13;
    public static final int FUNCTION_PANIC = 15;

    public static final int FUNCTION_DISPATCH_RECEIVED = 16;

    public static final int CODE_SEVENTEEN = 17;

    public static final int CODE_EIGHTEEN = 18;
    public static final int STATE_19 = 19;
    public static final int STATE_22 = 22;

    private static String LOG_TAG = "BravoService";

	private static String stateOn = "1";

	private static int dispatchDelay = 3;
    
    private static int idleCounter = 0;

    private static String serviceCode2 = "";
    private static int nextDispatchTime = 0;
    /**
     * Set once when the class loads; reset whenever a dispatch is handed to the activity.
     */
    private static int timeoutCounter = getCurrentSeconds();
	public static boolean dispatchEnabled = false;
    
    private static int receiptNumber = 1;
    private static int printedTicketCount = 0;
	private static int manualServiceCount = 0;
    private static int taximeterServiceCount = 0;
    
	public static int dispatchAmountShown = 0;

    public static boolean keepAlive = false;
    
    private static String lastCommand = "";
    
    private static boolean dispatchLocked = false;

    public static int partialsCount = 1;

    public static int cashServiceCount = 0;
    public static int cashServiceTotal = 0;
    public static int countFExtra = 0;
    public static int countFAlt = 0;
    public static int cardServiceCount = 0;
    public static int cardServiceTotal = 0;

    public static int currentState = 1;
	
    private static long askBravoCfgAckId = 0L;

    private static boolean receivingState = false;

    private static Messenger activityMessenger = null;
	
	public static AttributeConfig currentDispatch = null;
    public static AttributeConfig pendingDispatch = null;
    public static Predispatch acceptedPredispatch = null;
    
    private static boolean locationAllowed = false;
    
    public static TransmissionManager centralLink = null;

    private static boolean pendingConfirm = false;
    
    public static CamposDatabase cifrador = null;

    private static boolean pendingPortugalService = false;
    
    private static boolean resetRequested = false;

    private static boolean connectedToDispatch = false;

    private static boolean configUpdated = false;

    private static boolean fareLocked = false;
    
    private static String currentDispatchId = "";
    
    private static String lastSentMessage = "";

    private static String configVersion = "000";
    
    private static boolean dispatchAccepted = false;
    
    private static String lastFrame = "";
    
    private static boolean manualMode = false;

    private static String currentLocation = "";

    private static String dispatchState = "NONE";

    private static boolean serviceActive = false;

    private static int lastServiceIndex = -1;

    private static boolean dispatchPending = false;
    private static int pendingRequestCode = 0;
    private static int manualDispatchNumber = 0;

    private static int lastConsultaMz = 0;
    private static long lastConsultaTime2 = 0L;
    
    private static boolean autoAccept = true;

    private static String lastDispatchData = "";

    private int dispatchTicks = 0;

    public int idTiquete = -1;

    private String callLocation = "";

    public static void postEvent85() {
        EventBus.getDefault().post(new Codes(85));
    }

    public static void setPendingRequestCode(int pendingRequestCode) {
        BravoService.pendingRequestCode = pendingRequestCode;
    }
    
    /**
     * Sends a header "M56001" plus code, then a newline, then the payload, all passed through
     * computeCrc with false.
     */
    private void sendMessage(String code, String dispatchifier) {
        String header = "M56001" + code;
        String headerLine = header + "\n";
        computeCrc((headerLine + dispatchifier).getBytes(), false);
    }
    
    public static void setFareLocked(boolean fareLocked) {
        BravoService.fareLocked = fareLocked;
    }

    /**
     * Bytes 3-5 hold a three-character frame type; only type "001" is handled and its body starts
     * at offset 6.
     */
    private void handleFrameType(byte[] dataByte) {

        if (dataByte.length < 6) {
            return;
        }

        DebugLog.debug(LOG_TAG, ConversionUtils.bytesToHex(dataByte));

        String hex = "" + (char) dataByte[3] + (char) dataByte[4] + (char) dataByte[5];

        switch (hex) {
            case "001":
                handleServiceFrame(dataByte, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Only acts while a ticket is awaiting authorization (idTiquete > 0). Chars 3-6 carry the
     * ticket number and byte 7 the result.
     */
    private void handleSubscriberAuthorization(byte[] dataByte, int star) {

        if (idTiquete <= 0 || star < 8) {
            return;
        }

        String data = "";
        try {
            data = new String(dataByte, 0, dataByte.length, "Cp1252");
        } catch (UnsupportedEncodingException e) {
            data = new String(dataByte);
        }

        DebugLog.debug(LOG_TAG, "recibidaAutorizacionAbonadoCalle() " + data);
        			
        String janiz = data.substring(3, 7);
        int okServicioAbonadoCalle = 0;
        
        int authoriz = 0;
        
        try {
        	authoriz = Integer.parseInt(janiz);
        } catch (NumberFormatException ex) {
        	DebugLog.error(LOG_TAG, "ERROR Bad Format In Service Number");
		}
        
        String msg = "";
        
        // The ticket is cleared only on a match, so a later reply for the same ticket is ignored.
        if (idTiquete == authoriz) {

            idTiquete = -1;
            
            // '0' authorizes; '1' to '5' deny with a reason text; any other code denies with no
            // reason.
            switch (dataByte[7]) {
            case '0':
            	okServicioAbonadoCalle = 1;
                break;
            case '1':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada1);
                break;
            case '2':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada2);
                break;
            case '3':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada3);
                break;
            case '4':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada4);
                break;
            case '5':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada5);
                break;
            default:
                break;
            }
        }
        
        if (okServicioAbonadoCalle != 0) {

            DebugLog.debug(LOG_TAG, "abonadoCalleAutorizado = true");
            
            keepAlive = true;

            callLocation = "";

            // Subscriber number comes between two '#' marks
            int iniAnsi = data.indexOf("#");
            // A '#' at index 0 is not taken as the start. With no closing '#', indexOf returns -1,
            // so finAnsi equals iniAnsi and nothing is stored. An empty "##" is also skipped.
            if (iniAnsi > 0 && iniAnsi < data.length() - 2) {
                int finAnsi = iniAnsi + 1 + data.substring(iniAnsi + 1).indexOf("#");
                DebugLog.debug(LOG_TAG, "ini=" + iniAnsi + " end=" + finAnsi);
                if (finAnsi > iniAnsi + 1) {
                    callLocation = data.substring(iniAnsi + 1, finAnsi);
                    DebugLog.debug(LOG_TAG, "numSubscriberFromW2C=" + callLocation);
                }
            }

            // Only states 5, 10 and 8 notify the activity, each with its own message code; other
            // states notify nothing.
            switch (currentState) {
            case 5:
            case 10:
            	sendToActivity(2, "ABONADO");
            	break;
            case 8:
            	sendToActivity(6, "ABONADO");
            	break;
            default:
            	break;
            }
            
            String msgTx = getString(ifac.td.taxi.R.string.operacionAutorizada);
            sendStringToActivity2(25, "MENSAJE", msgTx); 
            sendPacket(15, (byte[]) null, (String) null);
        } else {
            
            keepAlive = false;

            String msgTx = getString(ifac.td.taxi.R.string.operacionDenegada) + "\r\n" + msg;
            sendStringToActivity2(25, "MENSAJE", msgTx);
            sendPacket(16, (byte[]) null, (String) null);
        }
    }

    /**
     * True when the first word plus charCount reaches 24; a 10-char word with charCount 14 gives
     * true. Input made only of spaces or line breaks splits to no words and gives true.
     */
    private boolean isLineTooLong(String subString, int charCount) {
        String line[];
        String subString2;
        subString2 = subString.replace("\n", " ").replace("\r", " ");
        line = subString2.split(" ");
        if (line.length > 0) {
            return (line[0].length() + charCount) >= 24;
        }
        return true;
    }

    // Picks digits of a date-time string in a fixed order
    public static String reorderDigits(String currentDateAndTime) {
        String reorderedString = "";
        if (currentDateAndTime.length() >= 14) {
            reorderedString = reorderedString + currentDateAndTime.charAt(13);
            reorderedString = reorderedString + currentDateAndTime.charAt(12);
            reorderedString = reorderedString + currentDateAndTime.charAt(10);
            reorderedString = reorderedString + currentDateAndTime.charAt(9);
            reorderedString = reorderedString + currentDateAndTime.charAt(1);
            reorderedString = reorderedString + currentDateAndTime.charAt(0);
            reorderedString = reorderedString + currentDateAndTime.charAt(4);
            reorderedString = reorderedString + currentDateAndTime.charAt(3);
            reorderedString = reorderedString + currentDateAndTime.charAt(7);
            reorderedString = reorderedString + currentDateAndTime.charAt(6);
        }
        return reorderedString;
    }

    /**
     * Splits text into rows padded with spaces to paperWidth and joins them without newlines. Text
     * no longer than paperWidth is returned as is.
     */
    private String wrapText(String currentLine, int paperWidth) {

        String text = currentLine;

        int textLength = text.length();

        if (textLength <= paperWidth) {
            return "" + text;
        } else {

            String textFinal = "";
            int tamLinea = paperWidth;
            for (int i = 0; i < textLength - 1;) {
                if (textLength - i > paperWidth) {
                    tamLinea = paperWidth;
                } else {
                    tamLinea = (textLength - i);
                }
                
                // Break full lines at the last space, comma or semicolon
                if (tamLinea == paperWidth) {
                	int k = i + tamLinea;
                	while (k > i && k < text.length()) {
                		if (text.charAt(k) == ' ') {
                			tamLinea = k - i;
                			break;
                		} else if (text.charAt(k) == ',' || text.charAt(k) == ';') {
                			tamLinea = k - i + 1;
                			if (tamLinea > paperWidth) {
                				--tamLinea;
                			}
                			break;
                		}
                		--k;
                	}
                }
                
                if (tamLinea > 0 && i >= 0 && i < text.length() && i + tamLinea <= text.length()) {
                    // For example, width 10 and "hello world again" give "hello     " + " world
                    // " + " again    ", 30 chars.
                    textFinal = textFinal + text.substring(i, i + tamLinea);
                    i = i + tamLinea;
                    for (int j = tamLinea; j < paperWidth; j++) {
                        textFinal = textFinal + " ";
                    }
                }
            }
            return textFinal;
        }
    }

    public static void postEvent67() {
        EventBus.getDefault().post(new Codes(67));
    }

    public static void setManualDispatchNumber(int manualDispatchNumber) {
        BravoService.manualDispatchNumber = manualDispatchNumber;
    }

    private void handleServiceFrame(byte[] packetBody, int star) {

        if (packetBody.length < star + 2) {
            return;
        }

        // The mode byte is an ASCII digit, so '2' becomes mode 2. A second byte of '0' turns
        // auto-accept off; any other value turns it on.
        setBravoMode(packetBody[star] - 0x30);
        setAutoAccept(packetBody[star + 1] == '0' ? false : true);
        
        if (packetBody.length > star + 2) {
            lastDispatchData = ConversionUtils.bytesToString(packetBody).substring(star + 2);
            DebugLog.debug(LOG_TAG, lastDispatchData);
            
            if (getBravoMode() > 0) {
                showMessage(lastDispatchData, 1);
            }
        }

        // The activity is refreshed before a customer call starts, so it shows the new mode first.
        refreshTDActivity();

	    if (!isBusy() && getBravoMode() == 2) {
            startCustomerCall2();
        }
    }

    public static String getDispatchField(int index) {
    	if (currentDispatch != null) {
    		return currentDispatch.getField(index);
    	} else {
    		return "";
    	}
    }

    // Rearranges the character pairs of a packed date-time into a display string
	public static String formatDateTime(String datetime) {
		String str = "";
		if (datetime.length() >= 10) {
			str = str + datetime.charAt(5);
			str = str + datetime.charAt(4);
			str = str + '/';
			str = str + datetime.charAt(7);
			str = str + datetime.charAt(6);
			str = str + '/';
			str = str + datetime.charAt(9);
			str = str + datetime.charAt(8);
			str = str + ' ';
			str = str + datetime.charAt(3);
			str = str + datetime.charAt(2);
			str = str + ' ';
			str = str + datetime.charAt(1);
			str = str + datetime.charAt(0);
		}
		return str;
	}

    public static boolean isServiceActive() {
        return serviceActive;
    }

    public static boolean askConsultaUbToBravo(int mz, int z) {
        boolean sent = false;
        long now = System.currentTimeMillis();
        long elapsed = now - lastConsultaTime2;
        // Skip a repeated query for the same zone within 10 seconds
        if (mz == lastConsultaMz && elapsed >= 0L && elapsed < 10000L) {
            DebugLog.debug(LOG_TAG, "askConsultaUbToBravo avoid duplicated mz=" + mz);
        } else {
            DebugLog.debug(LOG_TAG, "askConsultaUbToBravo() mz=" + mz + " z=" + z);
            computeCrc(buildQuery("98", mz, z).getBytes(), false);
            // Time and zone are recorded only when sent, so suppressed calls do not extend the
            // 10-second window.
            lastConsultaTime2 = now;
            lastConsultaMz = mz;
            sent = true;
        }
        return sent;
    }

    /**
     * Type 0 is cash, 1 feeds countFExtra and countFAlt, and 2 is card. An unknown type changes no
     * counter but still refreshes the totals.
     */
    private void totalizeService(int type, int amount) {
        if (type == 0) {
            DebugLog.debug(LOG_TAG, "totalizaServicio CONTADO " + amount);
            cashServiceCount++;
            cashServiceTotal += amount;
            dispatchState = "CASH";
        } else if (type == 1) {
            DebugLog.debug(LOG_TAG, "totalizaServicio ABONADO " + amount);
            countFExtra++;
            countFAlt += amount;
            dispatchState = "SUBSCRIBER";
        } else if (type == 2) {
            DebugLog.debug(LOG_TAG, "totalizaServicio TARJETA " + amount);
            cardServiceCount++;
            cardServiceTotal += amount;
            dispatchState = "CC";
        } else {
            DebugLog.error(LOG_TAG, "ERROR: totalizaServicio() Tipo Desconocido");
        }
        updateTotals();
    }

    public static void setLastFrame(String lastFrame) {
        BravoService.lastFrame = lastFrame;
    }

    public static void setDispatchLocked(boolean dispatchLocked) {
        BravoService.dispatchLocked = dispatchLocked;
    }

    public static String getCurrentLocation() {
        return currentLocation;
    }

    public static void sendToTicketManager(String s) {
        TicketManager.handle(s);
    }

    public static void setReceivingState(boolean receivingState) {
        // Leaving the receiving state clears the pending configuration ack id.
        if (!receivingState) {
            askBravoCfgAckId = 0L;
        }
        BravoService.receivingState = receivingState;
    }

    public static int getLastServiceIndex() {
        return lastServiceIndex;
    }

    public static void setCurrentDispatchId(String currentDispatchId) {
        BravoService.currentDispatchId = currentDispatchId;
    }

    public static void setDispatchAccepted(boolean dispatchAccepted) {
        BravoService.dispatchAccepted = dispatchAccepted;
    }

    /**
     * Mode 1 numbers receipts as printed tickets plus one; otherwise the stored receipt number is
     * used.
     */
    public static int nextReceiptNumber(int params) {

        int receiptNum = 0;

        if (TDActivity.device.getReceiptNumberingMode() == 1) {
            receiptNum = 1 + nextPrintedTicketNumber(params);
        } else {
            receiptNum = receiptNumber;
        }

        // Wraps at params: with params 1000, 1000 gives 0 and 1234 gives 234. A params of zero or
        // less means no wrap.
        if (params > 0 && receiptNum >= params) {
            receiptNum = receiptNum % params;
        }

        return receiptNum;
    }

    public static void setLastSentMessage(String lastSentMessage) {
        BravoService.lastSentMessage = lastSentMessage;
    }

    public static void setPendingConfirm(boolean pendingConfirm) {
        BravoService.pendingConfirm = pendingConfirm;
    }

    public static boolean isEmergency() {
        return dispatchPending;
    }

    public static int getPendingRequestCode() {
        return pendingRequestCode;
    }

    public static void setReceiptNumber(int arg) {
        receiptNumber = arg;
        DebugLog.debug(LOG_TAG, "set_numRecibo() " + receiptNumber);
    }

    /**
     * Null or shorter than 3 chars is ignored; longer values keep their first 3 chars, so "1234"
     * becomes "123".
     */
    public static void setConfigVersion(String configVer) {
        if (configVer == null || configVer.length() < 3) {
            return;
        } else if (configVer.length() > 3) {
            configVer = configVer.substring(0, 3);
        }
        configVersion = configVer;
        DebugLog.debug(LOG_TAG, "set_versionConfigEnCentral() " + configVersion);
    }

    public static void setConfigUpdated(boolean cu) {
        configUpdated = cu;
    }

    public static int getManualDispatchNumber() {
        return manualDispatchNumber;
    }

    public static int nextTaximeterNumber(int params) {
        int num = taximeterServiceCount;
        if (params > 0 && num >= params) {
            num = num % params;
        }
        return num;
    }

    /**
     * Expects 21 fixed columns: latitude degrees in 0-1, minutes in 2-8, hemisphere N/S in 9,
     * longitude degrees in 10-12, minutes in 13-19 and E/W in 20. Shorter or null input gives
     * null.
     */
    public static Coordinates parseLocation(String bbdd) {

        Coordinates loc = null;
        Double lng = null;
        Double lat = null;

        if (bbdd == null || bbdd.length() < 21) {
            return loc;
        } else if (bbdd.substring(0, 9).equals("0000.0000") && bbdd.substring(10, 20).equals("00000.0000")) {
            return loc;
        }

        // Degrees plus decimal minutes
        lat = 0.0 + ConversionUtils.parseIntSafe(bbdd.substring(0, 2)) + (ConversionUtils.parseDoubleSafe(bbdd.substring(2, 9)) / 60);
        lng = 0.0 + ConversionUtils.parseIntSafe(bbdd.substring(10, 13)) + (ConversionUtils.parseDoubleSafe(bbdd.substring(13, 20)) / 60);

        if (bbdd.charAt(9) == 'S') {
            lat *= -1;
        }

        if (bbdd.charAt(20) == 'W') {
            lng = 0.0 - lng;
        }

        loc = new Coordinates(lat, lng);

        return loc;
    }

    public static void setPendingPortugalService(boolean ppt) {
    	// Only Portugal devices keep this flag; setting the same value again does nothing and logs
    	// nothing.
    	if (!TDActivity.device.isPortugal() || pendingPortugalService == ppt) {
            return;
    	}
    	DebugLog.debug(LOG_TAG, "set_pendingPortugalService() " + (ppt ? "true" : "false"));
        pendingPortugalService = ppt;
    }

    public static void setTaximeterServiceCount(int arg) {
        taximeterServiceCount = arg;
        DebugLog.debug(LOG_TAG, "set_numServeiTaximetre() " + taximeterServiceCount);
        // With params 0 there is no wrap, so the receipt number becomes the new count unchanged.
        setReceiptNumber(nextTaximeterNumber(0));
    }

    public static void setServiceCode(String serviceCode2) {
    	BravoService.serviceCode2 = serviceCode2;
	}

    public static int nextManualServiceNumber(int params) {
        int num = manualServiceCount;
        if (params > 0 && num >= params) {
            num = num % params;
        }
        return num;
    }

    public static void setLocationAllowed(boolean ubp) {
        if (locationAllowed != ubp) {
            DebugLog.debug(LOG_TAG, "set_ubicacionPermitidaPorCentral()=" + ubp);
            locationAllowed = ubp;
        }
    }

    /**
     * While dispatch is enabled the manual counter is used, otherwise the taximeter counter.
     */
    public static int nextServiceNumber(int params) {
    	if (dispatchEnabled) {
            return nextManualServiceNumber(params);
    	}
    	return nextTaximeterNumber(params);
    }

    public static void setSubscriberId(String subId) {
        lastCommand = subId;
    }

    public static void setManualMode(boolean b) {
        manualMode = b;
    }

    public static void setManualServiceCount(int arg) {
        manualServiceCount = arg;
        DebugLog.debug(LOG_TAG, "set_numServManual() " + manualServiceCount);
        setReceiptNumber(arg);
    }

    // Stores the fixed-position fields of a configuration frame
    private void sendConfigFields(String headFields) {

        if (cifrador == null) {
            return;
        }

        int len = headFields.length();

        if (27 <= len) {
            // The same slice 3-26 goes to two slots, as does slice 27-37 below.
            cifrador.setCampo2(5, 87, headFields.substring(3, 27));
            cifrador.setCampo2(86, 2, headFields.substring(3, 27));
        }
        if (38 <= len) {
        	cifrador.setCampo2(5, 90, headFields.substring(27, 38));
    		cifrador.setCampo2(5, 3, headFields.substring(27, 38));
        }
        if (51 <= len) {
        	cifrador.setCampo2(5, 91, headFields.substring(38, 51));
		}
        if (65 <= len) {
			cifrador.setCampo2(5, 89, headFields.substring(51, 65));
		}
        if (71 <= len) {
			cifrador.setCampo2(5, 88, headFields.substring(65, 71));
		}
        if (125 <= len) {
			cifrador.setCampo2(5, 92, headFields.substring(101, 125));
		}
        if (149 <= len) {
			cifrador.setCampo2(5, 93, headFields.substring(125, 149));
		}
        if (173 <= len) {
			cifrador.setCampo2(5, 94, headFields.substring(149, 173));
		}
        if (1291 <= len) {
			cifrador.setCampo2(5, 144, headFields.substring(1279, 1291));
		}
        if (1303 <= len) {
			cifrador.setCampo2(5, 145, headFields.substring(1291, 1303));
		}
        if (1315 <= len) {
			cifrador.setCampo2(5, 146, headFields.substring(1303, 1315));
		}
        if (1327 <= len) {
			cifrador.setCampo2(5, 147, headFields.substring(1315, 1327));
		}
        if (1339 <= len) {
			cifrador.setCampo2(5, 148, headFields.substring(1327, 1339));
		}
        if (1368 <= len) {
			cifrador.setCampo2(5, 152, headFields.substring(1344, 1368));
		}
        if (1392 <= len) {
			cifrador.setCampo2(5, 153, headFields.substring(1368, 1392));
		}
        if (1416 <= len) {
			cifrador.setCampo2(5, 154, headFields.substring(1392, 1416));
		}
        if (1440 <= len) {
			cifrador.setCampo2(5, 155, headFields.substring(1416, 1440));
		}
        if (1464 <= len) {
			cifrador.setCampo2(5, 156, headFields.substring(1440, 1464));
		}
        if (1488 <= len) {
			cifrador.setCampo2(5, 157, headFields.substring(1464, 1488));
		}
        if (1512 <= len) {
			cifrador.setCampo2(5, 158, headFields.substring(1488, 1512));
		}
        if (1536 <= len) {
			cifrador.setCampo2(5, 159, headFields.substring(1512, 1536));
		}
        if (1623 <= len) {
			cifrador.setCampo2(5, 245, headFields.substring(1599, 1623));
		}
        if (1647 <= len) {
            cifrador.setCampo2(5, 246, headFields.substring(1623, 1647));
        }
        if (1671 <= len) {
			cifrador.setCampo2(5, 247, headFields.substring(1647, 1671));

        	// The one-char and five-char fields are read only when the field before them was
        	// present.
        	if (1672 <= len) {
                cifrador.setCampo2(5, 249, headFields.substring(1671, 1672));

        		if (1677 <= len) {
		            cifrador.setCampo2(5, 250, headFields.substring(1672, 1677));
			    }
		 	}
		}
    }

    public static void setDispatchEnabled(boolean enabled) {
		if (currentDispatch != null) {
			currentDispatch.setEnabled(enabled);
		}
    }

    public static int nextPrintedTicketNumber(int params) {
        int num = printedTicketCount;
        if (params > 0 && num >= params) {
            num = num % params;
        }

        return num;
    }

    private void handleConfigMessage(String frame) {
    	if (frame.length() <= 3) {
            return;
    	}
    	DebugLog.debug(LOG_TAG, "RECIBIDA CONFIGURACION DESDE BRAVO " + frame);
    	// Must run before getVersion2, which reads the values loaded here.
    	MeterConfig.loadValue(frame);
        
        setConfigVersion(MeterConfig.getVersion2());

        sendStringToActivity2(49, "", "");
        
        sendConfigFields(frame);
        
        // The feature flag follows the lock state of the configuration just loaded.
        FeatureFlags.setEnabled(MeterConfig.isLocked());
    }

    public static void setConnectedToDispatch(boolean yes) {
        // Unchanged values return early and are not logged.
        if (connectedToDispatch == yes) {
            return;
        }
        connectedToDispatch = yes;
        DebugLog.debug(LOG_TAG, "set_btYaConectadoEnDespachado() " + (yes ? "true" : "false"));
    }

    public static void requestReset() {
        // Zeroes the idle count along with setting the reset flag.
        idleCounter = 0;
        resetRequested = true;
    }
    
	public static void setPrintedTicketCount(int arg) {
    	// Unchanged values are skipped, so the log shows only real changes.
    	if (printedTicketCount == arg) {
    		return;
    	}
    	DebugLog.debug(LOG_TAG, "set_numTiquetImpreso() " + arg);
        printedTicketCount = arg;
    }

    /**
     * A dispatch is offered to the activity only while the state is 2, the frame is longer than 9
     * chars and none of the three central links is active; otherwise it is answered or rejected
     * here.
     */
    private void receiveDispatch(String frame) {
        if (frame.length() <= 6) {
            return;
        }
        DebugLog.debug(LOG_TAG, "receivedDispatchFromBravo()");
        AttributeConfig dispatch = new AttributeConfig();
        dispatch.parse(frame);
        if (currentState == 2 && frame.length() > 9 && !centralLink.isActive(0) && !centralLink.isActive(1) && !centralLink.isActive(2)) {
            // A null pending dispatch, or one whose id matches the new frame, is treated as a
            // duplicate and gets no response at all.
            if (pendingDispatch != null && !pendingDispatch.getId().equals(dispatch.getId())) {
                Message message = Message.obtain();
                message.what = 3;
                Bundle bundle = new Bundle();
                // Overwrites the pending dispatch with the new frame, so the id sent and shown
                // below comes from this frame.
                pendingDispatch.parse(frame);
                sendCommand('@', pendingDispatch.getId());
                bundle.putString("DISPATCH", pendingDispatch.getId() + "\n" + pendingDispatch.getDescription() + "\n" + pendingDispatch.getNotes() + "\n" + pendingDispatch.getField(0));
                message.setData(bundle);
                try {
                    if (activityMessenger != null) {
                        activityMessenger.send(message);
                        DispatchActivity.setActive(false);
                        dispatchTicks = 0;
                        // Answer deadline in seconds; with 15 configured seconds and the delay of
                        // 3 this is 15 + 2 + 3 = 20.
                        nextDispatchTime = MeterConfig.getDispatchSeconds() + 2 + dispatchDelay;
                        timeoutCounter = getCurrentSeconds();
                    } else {
                        DebugLog.error(LOG_TAG, "ERROR: couldn't send DispatchActivity to TDActivity");
                        // Without a messenger the dispatch is refused with the same status 4 and
                        // code 255 as a normal rejection.
                        sendDispatchResponse(dispatch.getId(), stateOn, 4, 255);
                    }
                } catch (RemoteException e) {
                    DebugLog.error(LOG_TAG, "ERROR: couldn't send DispatchActivity to TDActivity" + e.getMessage());
                    sendDispatchResponse(dispatch.getId(), stateOn, 4, 255);
                }
            } else {
                DebugLog.error(LOG_TAG, "Ignoramos despacho duplicado");
            }
        } else if (currentDispatch != null && currentDispatch.getId().equals(dispatch.getId())) {
            sendDispatchResponse(dispatch.getId(), stateOn, currentDispatch.getResponseStatus(), currentDispatch.getResponseCode());
        } else {
            DebugLog.error(LOG_TAG, "Rechazamos despacho por no estar en Libre");
            sendDispatchResponse(dispatch.getId(), stateOn, 4, 255);
        }
    }
    
    public static void setAutoAccept(boolean autoAccept) {
        BravoService.autoAccept = autoAccept;
    }

}
