/*
 * Drives a serial GPS receiver through its startup, configuration and assisted-fix sequence.
 * onDataReceived splits incoming bytes into binary frames, recognised by two header bytes, and
 * text sentences. Each recognised reply becomes a small integer event passed to onEvent, a state
 * machine over the STATE_ constants that answers by sending commands through the shared
 * ProtocolListener. Commands leave either as frameMessage binary frames or as buildNmeaSentence
 * text lines, picked by the static gpsType string. Satellite-view sentences feed SatelliteTracker,
 * and position and time commands read the LocationProvider and the system clock.
 */
package com.td.taxi;

import android.location.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GpsController {

	private static final String LOG_TAG = "gps";
	
	// gpsState
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONFIG = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_SENT_POSITION = 3;
	public static final int STATE_SEND_POSITION = 4;
	public static final int STATE_AGPS_WAIT = 5;
	public static final int STATE_RESEND = 6;
	public static final int STATE_DONE = 7;
	public static final int STATE_STARTUP = 8;
	public static final int STATE_WAIT_FIX = 9;
	public static final int STATE_NO_FIX = 10;

	// gpsType
	public static final int TYPE_NONE = 0;
	public static final int TYPE_GPS = 1;
	public static final int TYPE_AGPS = 2;
	public static final int TYPE_GLONASS = 3;
	public static final int TYPE_BEIDOU = 4;
	public static final int TYPE_GALILEO = 5;
	public static final int TYPE_MIXED = 6;
	public static final int TYPE_QZSS = 7;
	public static final int TYPE_SBAS = 8;
	public static final int TYPE_IRNSS = 9;
	public static final int TYPE_COMBINED = 10;

	// GPS
	public boolean gpsFixed = false;
	public boolean gpsEnabled = false;
	public boolean gpsAvailable = false;
	public String lastGpsTime = "";
	public int fixStatus = 0;
	public boolean validFix = false;
	
	/**
	 * Holds one of the STATE_ values; only reset and onEvent change it, and the constructor starts
	 * it at STATE_IDLE through reset.
	 */
	private int state; // gpsState
	/**
	 * Static, so every instance and SatelliteTracker (through getGpsType) see one shared value,
	 * even though setGpsType is an instance method.
	 */
	private static String gpsType = ""; // tipoGps
	
	/**
	 * Keeps the last non-null payload from requestAgps so that STATE_AGPS_WAIT can send it again
	 * on each event 1.
	 */
	private byte[] agpsData = null; // agpsData
	public AgpsManager agpsBuilder = new AgpsManager(); // Builder
	public SatelliteTracker satellites = new SatelliteTracker();
	/**
	 * Cleared by reset, on entering STATE_AGPS_WAIT from STATE_CONFIG, on event 7 and on a retry
	 * from STATE_NO_FIX.
	 */
	private int agpsNoAckCount = 0; // Contador de intentos de enviar AGPS
	/**
	 * Starts true, so the first sendToggleFrame call sends the text sentence and the second sends
	 * the binary frame.
	 */
	private boolean toggleFlag = true;
	/**
	 * Counts event 1 arrivals while in STATE_WAIT_FIX and is zeroed on entry from STATE_RESEND.
	 */
	private int eventCounter;
	
	/**
	 * Static and overwritten by each constructor call, so all instances send through the most
	 * recently supplied listener and provider.
	 */
	private static ProtocolListener connection = null;
	private static LocationProvider locationProvider = null;
	private static boolean pendingSendLastGood = false; // pendingToSendLastGoodPosition
	private static boolean debugEnabled = false;
	private static String lastAutomataLog = null;
	
	// ---------------------------- GETTERS, SETTERS & STATIC

	public static boolean isPendingSendLastGood(){
		return pendingSendLastGood;
	}
	public static void setPendingSendLastGood(boolean pLastGood){
		// Logs and writes only when the value changes, so repeated calls with the same value are
		// silent.
		if(pendingSendLastGood!=pLastGood) {
			DebugLog.debug(LOG_TAG,"pendingToSendLastGoodPosition = "+(pLastGood ? "true" : "false"));
			pendingSendLastGood = pLastGood;
		}
	}
	public static String getGpsType() { return gpsType; }
	public void setGpsType(String pType){
		// Only non-empty values are logged, but null and empty values are still stored.
		if(pType!= null && pType.length() > 0) {
			DebugLog.debug(LOG_TAG, "set_tipoGps=" + pType);
		}
		gpsType = pType;
	}
	/**
	 * Returns the local flag only while DebugLog reports debugging on; otherwise false regardless
	 * of setDebug.
	 */
	public static boolean isDebug(){ return DebugLog.isDebugEnabled() ? debugEnabled : false; }
	public static void setDebug(boolean pEnable){
		if(debugEnabled!=pEnable){
			DebugLog.debug(LOG_TAG, "set_debug()="+ pEnable);
			debugEnabled = pEnable;
		}
	}

	// --------------------------------------- SECTOR BUILD FUNC CALCULATIONS
	
	private int getYear(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int y = c.get(Calendar.YEAR);
        // Years below 1900 get 1900 added; Calendar normally returns full years, so this only
        // affects very small year values.
        return (y<1900) ? 1900 + y : y;
    }
    
	private int getMonth(Date d) {
	       Calendar c = Calendar.getInstance();
	       c.setTime(d);
	       // Calendar.MONTH is zero-based, so January gives 1 here.
	       return 1 + c.get(Calendar.MONTH);
    }
	
	private int secondsOfDay(Date d) {
	       Calendar c = Calendar.getInstance();
	       c.setTime(d);
	       // For 01:02:03 this is (1*60+2)*60+3 = 3723.
	       return (c.get(Calendar.HOUR_OF_DAY)*60 + c.get(Calendar.MINUTE))*60 
	                + c.get(Calendar.SECOND);
	}
	 
	private int getJulianDay(Date d) {
	    // Year, month and day all come from the default time zone, which is why buildGpsTimestamp
	    // shifts the instant before calling this.
	    return julianDay(getYear(d), getMonth(d), getCalendarOf(d).get(Calendar.DATE));
	}
	
	private int julianDay( int year, int month, int day) {
	       // Integer day-number formula; for 1980-01-06 it gives 726660 - 3465 - 15 + 30 + 6 +
	       // 1721028 - 2400000 = 44244.
	       return year * 367 
	               - floorDivide(((floorDivide(month+9, 12) + year)*7), 4)
	               - floorDivide(((floorDivide(floorDivide(month+9, 12)+year-1, 100) + 1)*3), 4)
	               + floorDivide(275*month, 9) 
	               + day 
	               + 1721028 
	               - 2400000;
	   }

	// typeToGet: 0 = semana GPS, otro = segundos de la semana
	private int toGpsWeekTime(Date d, int typeToGet) {
	       // Example: a date 10 days after 1980-01-06 at 01:00:00 gives sinceGps 10, week 1 and
	       // time 3*86400 + 3600 = 262800.
	       int sinceGps = getJulianDay(d) - julianDay(1980,1,6);
	       int week = (int) Math.floor(sinceGps/7);
	       int time = (sinceGps % 7) * 86400 + secondsOfDay(d);
	       return (typeToGet==0) ? week : time; 
	}
	   
	private int floorDivide(int a, int b) {
	    return (int) Math.floor(a/b);
	}

	private static Calendar getCalendarOf(Date d){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		return calendar;
	}
	
	private int getLeapSeconds(Date d) {
        int year = getYear(d); 
        int month = getMonth(d);
        int uts;
        // Tests run newest first and the first match decides the count; any date before 1996
        // yields 0.
        if      ( year>=2012 && month>=7 ) { uts = 35; }
        else if ( year>=2009 && month>=1 ) { uts = 34; }
        else if ( year>=2004 && month>=1 ) { uts = 33; }
        else if ( year>=1999 && month>=1 ) { uts = 32; }
        else if ( year>=1997 && month>=7 ) { uts = 31; }
        else if ( year>=1996 && month>=1 ) { uts = 30; }
        else                               { uts = 0;  }
        return uts;
	}

	private String formatDateAt(byte[] msg, int index){
		// Reads the three bytes after index as signed values for day, month and year, in that
		// order.
		index++;
		int dd = msg[index];
		index++;
		int mm = msg[index];
		int yy = msg[index + 1];
		return String.format(Locale.getDefault(), "", dd, mm, yy);
	}
	
	// ---------------------------------------------------
	
	public GpsController(ProtocolListener pConnection, LocationProvider pLocation) {
		connection = pConnection;
		locationProvider = pLocation;
		// reset sets the initial state and marks the last good position as pending.
		reset();
	}
	
	// ---------------------------------------------------
		
	public void reset() {
		this.state = STATE_IDLE;
		setPendingSendLastGood(true);
		agpsNoAckCount = 0;
	}
	
	// ---------------------------------------------------
	
	public void onDataReceived( byte[] data, int count ) {
		// Binary frames need more than 6 bytes and the two header bytes at offsets 4 and 5; the
		// message id is at offset 8 and a sub-id at offset 9.
		if(count>6 && data[4]==(byte)0xa0 && data[5]==(byte)0xa1) {
			// Trama binaria
			int length = count;
			switch(data[8]) {
			case (byte)0X80:
				// At least 22 bytes are needed because formatDateAt(data, 18) reads up to offset
				// 21.
				if(length>=22) {
					setGpsType("");
					lastGpsTime = formatDateAt(data, 10)+"-"+formatDateAt(data,14)+"-"+formatDateAt(data, 18);
					DebugLog.debug(LOG_TAG,""+lastGpsTime);
					onEvent(0);
				}
				break;
            case (byte)0X83:
            	if(length>=10) {
	            		// Sub-ids map to events 10, 4, 3 and 7; any other sub-id produces no
	            		// event.
	            		switch(data[9]) {
	            		case 0x01:
	            			onEvent(10);
	            			break;
	            		case 0x08:
	            			onEvent(4);
	            			break;
	            		case 0x37:
	            			onEvent(3);
	            			break;
	            		case 0x41:
	            			onEvent(7);
	            			break;
	            		default:
	            			break;
	            		}
            		}
            	break;
            case (byte)0xB3:
            		if(length>=10) {
            			// A zero byte at offset 9 gives event 2, anything else event 3.
            			onEvent(data[9]==0 ? 2 : 3);
            		}
					break;
            default:
            	break;
			}
		}else{
			// Trama de texto
			String general = new String(data).substring(0, count);
			if(count>=10) {
				// Characters 5 to 9 hold the sentence type; text shorter than 10 characters is
				// ignored.
				String ubx = general.substring(5, 10);
				if(ubx.matches("") || ubx.matches("GNGGA")) {
					// validFix is refreshed before event 1 so the state machine acts on the
					// current sentence.
					validFix = isFixValid(0L, general.substring(4, count - 2));
					onEvent(1);
				}
				// Satellite sentences go to SatelliteTracker only while gpsType equals the tested
				// literal.
				if(gpsType.equals("")) {
					if (ubx.matches("")) {
						satellites.onGpsSentence(general.substring(4, count - 2));
					}
					if(ubx.matches("")) {
						satellites.onGlonassSentence(general.substring(4, count - 2));
					}
				}
				if(ubx.contains("")) {
					parseSentence(general.substring(4, count - 2));
				}
			}
		}
	}
    
    // ---------------------------------------------------

	private void onEvent( int eventValue ) {
		String newStateMsg = "automata("+state+","+eventValue+")";
		// Logs a state/event pair only when it differs from the previous pair, so a steady stream
		// of identical events logs once.
		if(lastAutomataLog==null || !newStateMsg.equals(lastAutomataLog)) {
			DebugLog.debug(LOG_TAG, "automata(" + state + "," + eventValue + ")");
		}
		lastAutomataLog = newStateMsg;
		switch( state ) {
		case STATE_IDLE:
			switch( eventValue ) {
			case 1:
				// Event 1 in IDLE alternates probe frames while the link is free; when it is busy
				// the controller gives up, clearing type and time, and stops in STATE_DONE.
				if (!connection.isBusy()) {
					sendToggleFrame();
				}else{
					setGpsType("");
					lastGpsTime = "";
					state = STATE_DONE;
				}
				break;
			case 0:
				sendFixConfig();
				state = STATE_STARTUP;
				break;
			}
			break;
		case STATE_CONFIG:
			switch( eventValue ) {
			case 4:
				// The break inside the if leaves the switch, so this gpsType goes to STATE_RESEND
				// after sending the last position and the others go to STATE_AGPS_WAIT after the
				// rate config.
				if (gpsType.equals("")) {
					sendLastPosition();
					state = STATE_RESEND;
					break;
				}
				sendRateConfig();
				state = STATE_AGPS_WAIT;
				agpsNoAckCount = 0;
				break;
			case 1:
				// The startup config is sent again on every sentence until an acknowledgement
				// raises event 4.
				sendStartupConfig();
				break;
			}
			break;
		case STATE_READY:
			switch( eventValue ) {
			case 1:
				// While READY the GPS time is sent on every sentence; event 6 sends the current
				// position and waits for event 5.
				sendGpsTime();
				break;
			case 6:
				sendCurrentPosition();
				state = STATE_SENT_POSITION;
				break;
			}
			break;
		case STATE_SENT_POSITION:
			switch( eventValue ) {
			case 1:
				// Keeps retrying while the provider has no location; once it has one, the next
				// sentence ends in STATE_DONE.
				if (!locationProvider.hasLocation()) {
					sendCurrentPosition();
					break;
				}
				state = STATE_DONE;
				break;
			case 5:
				DebugLog.debug(LOG_TAG, "Enviada posicion al gps");
				setPendingSendLastGood(false);
				state = STATE_DONE;
				break;
			}
			break;
		case STATE_AGPS_WAIT:
			switch( eventValue ) {
			case 1:
				// The check comes before the send: events 1 to 6 each send and bump the counter
				// from 0 to 6, and the seventh sees 6 > 5 and resets to IDLE.
				if (agpsNoAckCount > 5) {
					DebugLog.debug(LOG_TAG, "AGPS: (cntNoAcks>5)");
					reset();
					break;
				}
				if (agpsData != null) {
					DebugLog.debug(LOG_TAG, "AGPS: "+bytesToHex(agpsData));
					connection.onPacket((byte) 50, agpsData, agpsData.length);
				}
				agpsNoAckCount++;
				break;
			case 8:
				fixStatus = 2;
				DebugLog.debug(LOG_TAG, "AGPS valido");
				sendGpsTime();
				state = STATE_READY;
				break;
			case 9:
				// Event 9 asks for the long-term payload and event 7 for the short one; without a
				// connection both end in STATE_NO_FIX.
				if (connection.isConnected()) {
					state = requestAgps( true );
				}else{
					state = STATE_NO_FIX;
				}
				break;
			case 7:
				agpsNoAckCount = 0;
				if (connection.isConnected()) {
					state = requestAgps( false );
					break;
				}
				state = STATE_NO_FIX;
				break;
			}
			break;
		case STATE_RESEND:
			switch( eventValue ) {
			// Event 10 clears the pending flag and starts STATE_WAIT_FIX with a zero counter;
			// event 1 resends the last position until the provider has a location.
			case 10:
				setPendingSendLastGood(false);
				state = STATE_WAIT_FIX;
				eventCounter = 0;
				break;
			case 1:
				if (!locationProvider.hasLocation()) {
					sendLastPosition();
					break;
				}
				state = STATE_DONE;
				break;
			}
			break;
		case STATE_STARTUP:
			switch( eventValue ) {
			case 1:
				// Event 1 repeats the fix config, event 2 polls, and event 3 sends the startup
				// config and moves to STATE_CONFIG.
				sendFixConfig();
				break;
			case 2:
				sendPollConfig();
				break;
			case 3:
				DebugLog.debug(LOG_TAG, "sbass enabled");
				sendStartupConfig();
				state = STATE_CONFIG;
				break;
			}
			break;
		case STATE_WAIT_FIX:
			// Esperar mas de una trama antes de pedir AGPS
			if (eventValue == 1) {
				eventCounter++;
			}
			// Only event 1 increments the counter, so the AGPS request fires on the second event 1
			// after entering this state.
			if (eventCounter > 1) {
				if (connection.isConnected()) {
					state = requestAgps( true );
					break;
				}
				state = STATE_NO_FIX;
			}
			break;
		case STATE_NO_FIX:
			// Each event 1 retries the request while connected, with the resend counter cleared
			// first.
			if (eventValue == 1 && connection.isConnected()) {
				agpsNoAckCount = 0;
				state = requestAgps( true );
			}
			break;
		default:
			break;
		}
	}

	private int requestAgps(boolean longTerm){
		int retState;
		// fixStatus is 1 while a request is in progress and becomes 2 when no payload is available
		// or when event 8 arrives.
		fixStatus = 1;
		byte[] gpsData = agpsBuilder.getAgpsData(longTerm, gpsType);
		// A null payload ends assistance: one gpsType stops in STATE_DONE, any other gets the GPS
		// time and goes to STATE_READY.
		if(gpsData == null) {
			fixStatus = 2;
			DebugLog.debug(LOG_TAG,"Finalizado AGPS trama==null");
			if(gpsType.equals("")) {
				retState = STATE_DONE;
			}else{
				sendGpsTime();
				retState = STATE_READY;
			}
		}else{
			agpsData = gpsData;
			connection.onPacket((byte) 50, gpsData, gpsData.length);
			retState = STATE_AGPS_WAIT;
		}
		return retState;
	}
	
	private void parseSentence(String bufi){
		try
		{
			if (!bufi.contains(""))
			{
				DebugLog.debug(LOG_TAG,">"+bufi);
				NmeaSentence nmea = new NmeaSentence();
				nmea.split(bufi);
				// The message number is the text of field 0 after its first five characters.
				int typeTextMsg = ConversionUtils.parseIntSafe(nmea.getField(0).substring(5));
				switch(typeTextMsg) {
					case 1:
						int typeParameter = ConversionUtils.parseIntSafe(nmea.getField(1));
						switch (typeParameter) {
							case 313:
								onEvent(3);
								break;
							case 314:
								onEvent(4);
								break;
							case 477:
								onEvent(nmea.getField(2).equals("0") ? 9 : 8);
								break;
							case 710:
							case 711:
								onEvent(7);
								break;
							case 712:
								// Event 6 goes first so that in STATE_READY it moves to
								// STATE_SENT_POSITION, where the following event 7 has no case and
								// is ignored; in STATE_AGPS_WAIT only the 7 acts.
								onEvent(6);
								onEvent(7);
								break;
							case 713:
								onEvent(5);
								break;
						}
						break;
					case 513:
						onEvent(!nmea.getField(1).equals("0") ? 3 : 2);
						break;
					case 577:
						onEvent(nmea.getField(1).equals("0") ? 9 : 8);
						break;
					case 705:
						// gpsType is set before event 0 so that sendFixConfig, run from IDLE,
						// already sees the receiver type.
						setGpsType(bufi.toLowerCase(Locale.US).contains("fastrax") ? "" : "");
						onEvent(0);
						break;
				}
			}
		}catch(Exception ex) {
			DebugLog.error(LOG_TAG,ex.getMessage());
		}
	}
	
	//----------------------------------------------
	//-------------- SUBRUTINAS PRIVADAS
	
	private void sendToggleFrame() {
		byte[] NMEA;
		// Alternates between one text sentence and a binary frame sent twice.
		if (toggleFlag) {
			toggleFlag = false;
			NMEA = buildNmeaSentence("");
			connection.onPacket((byte) 50, NMEA, NMEA.length);
		}else{
			toggleFlag = true;
			NMEA = frameMessage(new byte[]{});
			connection.onPacket((byte) 50, NMEA, NMEA.length);
			connection.onPacket((byte) 50, NMEA, NMEA.length);
		}
	}

	private void sendLastPosition() {
		if (gpsType.equals("")){
			return;
		}
		Location locationLastGood = locationProvider.getLocation();
		// With no location the send is deferred by marking the last good position pending.
		if(locationLastGood == null) {
			setPendingSendLastGood(true); // pendingToSendLastGoodPosition
		}else{
			if(!gpsType.equals("") && !gpsType.equals("")) {
				// 15-byte payload: two fixed bytes, UTC year as two big-endian bytes, month
				// (1-based), day, hour, minute, second, then latitude, longitude and altitude as
				// 16-bit big-endian values.
				byte[] nmeaSecure = { 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				
				//Utc date-time:
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				nmeaSecure[2] = (byte)(calendar.get(Calendar.YEAR) / 256);
				nmeaSecure[3] = (byte)(calendar.get(Calendar.YEAR) % 256);
				nmeaSecure[4] = (byte)(calendar.get(Calendar.MONTH)+1);
				nmeaSecure[5] = (byte)(calendar.get(Calendar.DAY_OF_MONTH));
				nmeaSecure[6] = (byte)(calendar.get(Calendar.HOUR_OF_DAY));
				nmeaSecure[7] = (byte)(calendar.get(Calendar.MINUTE));
				nmeaSecure[8] = (byte)(calendar.get(Calendar.SECOND));
				// Latitud
				int intpart = (int)(locationLastGood.getLatitude() * 100.0);
				nmeaSecure[9] = (byte)(intpart >> 8);
				nmeaSecure[10] = (byte)intpart;
				// Longitud
				intpart = (int)(locationLastGood.getLongitude() * 100.0);
				nmeaSecure[11] = (byte)(intpart >> 8);
				nmeaSecure[12] = (byte)intpart;
				// Altitud
				intpart = (int)(locationLastGood.getAltitude());
				nmeaSecure[13] = (byte)(intpart >> 8);
				nmeaSecure[14] = (byte)intpart;

				byte[] finalData = frameMessage(nmeaSecure);
				connection.onPacket((byte) 50, finalData, finalData.length);
			}else{
				buildNmeaSentence("");
			}
		}
	}
	
	private void sendStartupConfig() {
		byte[] gpsCommand;
		// Unlike the other send helpers there is no early return, so a command is sent for every
		// gpsType.
		if(!gpsType.equals("") && !gpsType.equals("")) {
			gpsCommand = frameMessage(new byte[]{});
		}else{
			gpsCommand = buildNmeaSentence("");
		}
		connection.onPacket((byte) 50, gpsCommand, gpsCommand.length);
	}

	private void sendFixConfig() {
		if (gpsType.equals("")) {
			return;
		}
		byte[] gpsCommand;
		if(!gpsType.equals("") && !gpsType.equals("")) {
			gpsCommand = frameMessage(new byte[]{});
		}else{
			gpsCommand = buildNmeaSentence("");
		}
		connection.onPacket((byte) 50, gpsCommand, gpsCommand.length);
	}
	
	private void sendRateConfig() {
		if (gpsType.equals("")) {
			return;
		}
		byte[] gpsCommand;
		if(!gpsType.equals("") && !gpsType.equals("")) {
			gpsCommand = frameMessage(new byte[]{ });
		}else{
			gpsCommand = buildNmeaSentence("");
		}
		connection.onPacket((byte) 50, gpsCommand, gpsCommand.length);
	}

	private void sendCurrentPosition() {
		if (gpsType.equals("")) {
			return;
		}
		byte[] gpsCommand = null;
		// Nothing is sent unless gpsType passes this test and the provider returns a location; the
		// text carries latitude, longitude and whole-metre altitude separated by commas.
		if (gpsType.equals("") || gpsType.equals("")) {
			Location loc = locationProvider.getLocation();
			if(loc != null) {

				int height = (int)loc.getAltitude();
				double latitud =  loc.getLatitude();
				double longitud =  loc.getLongitude();

				String nmeaStr = "";
				nmeaStr += String.format(Locale.US, "", latitud)+",";
				nmeaStr += String.format(Locale.US, "", longitud)+",";
				nmeaStr += height+"";
				gpsCommand = buildNmeaSentence(nmeaStr);
			}
		}
		if (gpsCommand != null) {
			connection.onPacket((byte) 50, gpsCommand, gpsCommand.length);
		}
	}
	
	private void sendPollConfig() {
		if (gpsType.equals("")) {
			return;
		}
		byte[] gpsCommand;
		if(!gpsType.equals("") && !gpsType.equals("")) {
			gpsCommand = frameMessage(new byte[]{ });
		}else{
			gpsCommand = buildNmeaSentence("");
		}
		connection.onPacket((byte) 50, gpsCommand, gpsCommand.length);
	}

	// Semana GPS y segundos de la semana: UTC + segundos intercalares - 19 s
	private String buildGpsTimestamp(){
	    Date tickTime = new Date();
	    Calendar tickCal = getCalendarOf(tickTime);
	    // Subtracting the zone and DST offsets makes the default-zone Calendar fields used later
	    // read UTC wall-clock values.
	    long yourTime = tickTime.getTime()-(tickCal.get(Calendar.ZONE_OFFSET)+tickCal.get(Calendar.DST_OFFSET));
	    tickTime = new Date(yourTime);
	    yourTime = tickTime.getTime();
	    int lseconds = getLeapSeconds(tickTime);
        // With 35 leap seconds, adding them and then removing 19 000 ms moves the time forward by
        // 16 s in total.
        yourTime += lseconds*1000;
        tickTime = new Date(yourTime);
		yourTime = tickTime.getTime(); 
		yourTime -= 19000; 
		tickTime = new Date(yourTime);
		// Both values come from the same shifted instant, so week and seconds of the week stay
		// consistent.
		int week = toGpsWeekTime(tickTime, 0);
		int itow = toGpsWeekTime(tickTime, 1);
		return week+","+itow;
	}
	
	private void sendGpsTime() {
		// Two gpsType values skip the time message entirely.
		if (gpsType.equals("") || gpsType.equals("")) {
			return ;
		}
		String timestamp = buildGpsTimestamp();
		
		String nmeaStr = ""+timestamp+"";
		byte[] NMEA = buildNmeaSentence(nmeaStr);

		connection.onPacket((byte) 50, NMEA, NMEA.length);
	}

	//---------------------------------------------------------------
	
	private String bytesToHex(byte[] bytes) {
		String msg = "";
		for (int j = 0; j < bytes.length; j++) {
			msg += String.format("", bytes[j]);
		}
		return msg;
	}

    /**
     * Comma-separated field splitter shared by the text parsers; split must be called before
     * getField or getFieldCount.
     */
    private class NmeaSentence {
    	final String separator;
    	String[] fields;
    	private NmeaSentence() {
    		separator = ",";
    	}
    	public int getFieldCount() {
    		return fields.length;
    	}
    	public String getField(int index)
    	{
    		// Indexes past the end give an empty string instead of throwing.
    		return index<fields.length ? fields[index] : "";
    	}
    	public void split(String s) {
    		// String.split drops trailing empty fields, so getFieldCount can be smaller than the
    		// number of commas plus one.
    		fields = s.split(",");
    		String str = fields[fields.length - 1];
    		// Remover checksum final
    		if(str.contains("*")) {
    			fields[fields.length - 1] = str.substring(0,str.indexOf("*"));
    		}
    	}
    	
    }
	/**
	 * Clase especializada en tracking de satelites.
	 */
    @SuppressWarnings("unused")
	public class SatelliteTracker {
    	/**
    	 * Keeps GPS and GLONASS satellite tables filled from multi-sentence satellite-view groups,
    	 * then derives used counts and SNR average and maximum once a group is complete.
    	 */
    	class SatelliteSignal
    	{
    		public int prn;
    		public int snr;
    	};
    	/**
    	 * 32 slots per system, pre-filled in the constructor so parseGsvSentences never writes to
    	 * a null slot.
    	 */
    	SatelliteSignal[] gpsSatellites = new SatelliteSignal[32];
    	SatelliteSignal[] glonassSatellites = new SatelliteSignal[32];
    	int maxGpsSnr;
    	int maxGlonassSnr;
    	int avgGpsSnr;
    	int avgGlonassSnr;
    	
    	int usedGpsCount;
    	int usedGlonassCount;
    	
    	int gpsTotalCount;
    	int glonassTotalCount;
    	/**
    	 * Next free slot in each table; reset to 0 when a sentence numbered 1 starts a new group.
    	 */
    	int gpsReceivedIndex;
    	int glonassReceivedIndex;
    	
    	
    	public SatelliteTracker() {
    		for(int i=0; i<32; i++)
    		{
    			this.gpsSatellites[i] = new SatelliteSignal();
    			this.glonassSatellites[i] = new SatelliteSignal();
    		}
    		avgGpsSnr = maxGpsSnr = usedGpsCount = gpsTotalCount = gpsReceivedIndex = avgGlonassSnr = maxGlonassSnr = usedGlonassCount = glonassTotalCount = glonassReceivedIndex = 0;
    	}
    	
    	// gpsType: 0 = GPS, otro = GLONASS
    	public int getSatelliteCount(int gpsType)
    	{
    		return gpsType==0 ? gpsTotalCount : glonassTotalCount;
    	}

    	public int getUsedCount(int gpsType)
    	{
    		return gpsType==0 ? usedGpsCount : usedGlonassCount;
    	}
    	
    	public int getMaxSnr(int gpsType)
    	{
    		return gpsType==0 ? maxGpsSnr : maxGlonassSnr;
    	}

    	public int getAverageSnr(int gpsType)
    	{
    		return gpsType==0 ? avgGpsSnr : avgGlonassSnr;
    	}

    	public void onGpsSentence(String bufi) {
    		try
    		{
    			// Split fields
    			NmeaSentence nmea = new NmeaSentence();
    			nmea.split(bufi);

    			if(GpsController.isDebug() && getGpsType().equals("")) {
    				DebugLog.debug(LOG_TAG, bufi);
    			}
    			
    			// Field 2 is the sentence number within the group and field 3 the satellite total;
    			// non-numeric text throws and is logged below.
    			int numMsg = Integer.valueOf(nmea.getField(2));

    			gpsTotalCount = Integer.valueOf(nmea.getField(3));
    			
    			if(numMsg==1) {
    				gpsReceivedIndex = 0;
    			}
    			
    			if(gpsTotalCount > 0) {
    				parseGsvSentences(nmea, 0);
    			}
    			
    			// Stats run only when the slots filled match the total, for example after
    			// sentences of 4, 4 and 2 satellites for a total of 10.
    			if(gpsReceivedIndex == gpsTotalCount) {
    				computeSnrStats(0);
    			}
    		}
	    	catch (Exception ex)
	    	{
	    		DebugLog.error(LOG_TAG,"GsvReceived: " + ex.getMessage());
	    	}
    	}
    	
    	// Almacenar los satelites recibidos
    	private void parseGsvSentences(NmeaSentence nmea, int type) {
    	    try
    	    {
	    		int numFields = nmea.getFieldCount();
    	    	// Satellites come in groups of four fields from field 4: PRN at i and SNR at i+3.
    	    	for (int i = 4; i < numFields; i+=4)
    			{
    	    		String strPrn = nmea.getField(i);
    				// An empty PRN field ends the sentence early.
    				if (strPrn.length() == 0) {
    					return;
    				}
    				
    				String strSnr = nmea.getField(i+3);
    				for(int j=0; j<strSnr.length(); j++)
    				{
    					if(strSnr.charAt(j) == '*')
    					{
    						if(j>0)
    						{
    							strSnr = strSnr.substring(0,j); 
    						}
    						break;
    					}
    				}
    				
    				int prn = Integer.valueOf(strPrn);
    				// An empty SNR becomes 0, so that satellite is not counted as used.
    				int snr = strSnr.length()>0 ? Integer.valueOf(strSnr) : 0;

    				if(type == 0) {
        				// More than 32 satellites in a group overruns the table; the exception is
        				// caught and logged and the rest of the sentence is skipped.
        				gpsSatellites[gpsReceivedIndex].prn = prn;
        				gpsSatellites[gpsReceivedIndex].snr = snr;
        				gpsReceivedIndex++;
    				}else{
        				glonassSatellites[glonassReceivedIndex].prn = prn;
        				glonassSatellites[glonassReceivedIndex].snr = snr;
        				glonassReceivedIndex++;
    				}
    				
    			}
    	    }
	    	catch (Exception ex)
	    	{
	    		DebugLog.error(LOG_TAG,"GsvReceived: " + ex.getMessage());
	    	}
    	}
    	
    	private void computeSnrStats(int type) {
    		int snr;
    		if(type==0)
    		{
    			int usedCount = 0;
    			int sum = 0; 
    			int gpsMaxSnr = 0;
    			// Example: SNRs 30, 0 and 40 give 2 used, average 70/2 = 35 and maximum 40.
    			for(int i=0; i<gpsTotalCount; i++) {
    				snr = gpsSatellites[i].snr;
    				if(snr>0)
    				{
    					sum += snr;
    					usedCount++;
    					if(snr>gpsMaxSnr) {
    						gpsMaxSnr = snr;
    					}
    				}
    			}
    			usedGpsCount = usedCount;
    			// With no positive SNR the average drops to 0 but the previous maximum is kept.
    			if(usedCount > 0)
    			{
    				avgGpsSnr = sum / usedCount;
    				maxGpsSnr = gpsMaxSnr;
    			}
    			else
    			{
    				avgGpsSnr = 0;
    			}
    		}
    		else
    		{
    			int usedCount = 0;
    			int sum = 0; 
    			int glonassMaxSnr = 0;
    			for(int i=0; i<glonassTotalCount; i++) {
    				snr = glonassSatellites[i].snr;
    				if(snr>0)
    				{
    					sum += snr;
    					usedCount++;
    					if(snr>glonassMaxSnr) {
    						glonassMaxSnr = snr;
    					}
    				}
    			}
    			usedGlonassCount = usedCount;
    			if(usedCount > 0)
    			{
    				avgGlonassSnr = sum / usedCount;
    				maxGlonassSnr = glonassMaxSnr;
    			}
    			else
    			{
    				avgGlonassSnr = 0;
    			}
    		}
    	}
    	
    	public void onGlonassSentence(String bufi) {
    		try {
    			// Split fields
    			NmeaSentence nmea = new NmeaSentence();
    			nmea.split(bufi);
    			if (GpsController.isDebug() && getGpsType().equals("")) {
    				DebugLog.debug(LOG_TAG, bufi);
    			}
    			int numMsg = Integer.valueOf(nmea.getField(2));
    			glonassTotalCount = Integer.valueOf(nmea.getField(3));
    			if(numMsg == 1) {
    				glonassReceivedIndex = 0;
    			}
    			
    			if(glonassTotalCount > 0) {
    				parseGsvSentences(nmea, 1);
    			}
    			
    			// Same completion rule as for GPS, applied to the GLONASS table.
    			if(glonassReceivedIndex == glonassTotalCount) { 
    				computeSnrStats(1);
    			}
    	    }
	    	catch (Exception ex)
	    	{
	    		DebugLog.error(LOG_TAG,"GlnReceived: " + ex.getMessage());
	    	}
    	}
    	
    }
        
	// ---------------------------------------------------
	private byte[] frameMessage(byte[] data) {
    	// Union de data
		byte[] newData = new byte[data.length + 8];
		// Frame layout: a lead byte, two header bytes, payload length as two big-endian bytes,
		// payload, XOR checksum of the payload, then 0x0D 0x0A; a 2-byte payload makes a 10-byte
		// frame.
		newData[0] = 50;
		newData[1] = (byte)0xa0;
		newData[2] = (byte)0xa1;
		newData[3] = (byte) (data.length / 256);
		newData[4] = (byte) (data.length % 256);
		int j = 5;
    	// Calculo y aplicacion de checksum
		int cs = 0;
		// The checksum covers only the payload, not the header or length; payload {1, 2} gives 1 ^
		// 2 = 3.
		for( byte d : data ) {
			newData[j++] = d;
			cs ^= d;
		}
		newData[j++] = (byte) cs;
		newData[j++] = 0x0D;
		newData[j++] = 0x0A;    
		DebugLog.debug(LOG_TAG,""+bytesToHex(newData));
		return newData;
	}
	
	public byte[] buildNmeaSentence(String content) {
		int chks = 0;
		// XOR of every content character; "AB" gives 0x41 ^ 0x42 = 0x03, padded to "03", so the
		// result is "2$AB*03\r\n", with hex digits in lowercase.
		for(int i=0; i<content.length(); i++) {
			chks = chks ^ content.charAt(i);
		}
		
		String hex = Integer.toHexString(chks);
		String data = "2$"+content;
		data += "*";
		if(hex.length()<2)
			data += "0";
		data += hex;
		data += "\r\n";
		
		DebugLog.debug(LOG_TAG,"<"+data);
		
		return data.getBytes();

	}
	
	public boolean isFixValid(long now, String data) {
		NmeaSentence nmea = new NmeaSentence();
		nmea.split(data);
		// Field 7 is the satellite count and field 6 the fix quality; an empty count counts as 0,
		// and an empty or non-numeric field 6 makes Integer.valueOf throw to the caller.
		String satCount = nmea.getField(7);
		if (satCount.length()<1) {
			satCount = "00";
		}
		String paddedCount = satCount.length()<2 ? "0"+satCount : satCount;
		int fixQuality = Integer.valueOf(nmea.getField(6));
		// Valid only with at least 3 satellites and a non-zero quality; the leading-zero padding
		// does not change the parsed number.
		return Integer.valueOf(paddedCount) >= 3 && fixQuality != 0;
	}
}
