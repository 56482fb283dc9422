/*
 * Fetches assisted-GPS files by FTP into external storage, parses them into per-device vectors of
 * byte records, then hands the records out one at a time. Callers run downloadAgpsData, then
 * prepareAgpsData, then getAgpsData with first=true followed by first=false calls, and nRecord
 * carries the position between those calls. Each method catches its own exceptions and reports
 * failure as false or null.
 */
package com.td.taxi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import ifac.td.taxi.app.App;

import java.util.Vector;

public class AgpsManager {
	private Vector<byte[]> datosAGPSTrimble  = new Vector<byte[]>();
	private Vector<byte[]> datosAGPSSkytraq  = new Vector<byte[]>();
	private static final String TAG = "gps";
	/**
	 * Index of the last record handed out; it keeps growing past the end, so after one null every
	 * later non-first call also returns null until first=true resets it.
	 */
	private int nRecord = 0;
	
	public boolean downloadAgpsData(String device) {
		
		boolean	result = false;

		FtpClient ftp = null;
		try {

			ftp = new FtpClient();
         // Downloaded files are written directly under the external storage root.
         String RUTAEXT = Environment.getExternalStorageDirectory().toString();		
			// The servers' addresses are settings, so another server can stand in for them.
			SharedPreferences settings = App.getInstance().getSharedPreferences("tdconfig", Context.MODE_PRIVATE);
			
			// almanaque
			if (device.equals("TRIMBLE")) {				
				// Each FTP step returns false on failure and the method exits at once; the finally
				// block still disconnects.
				result = ftp.connect(settings.getString("AGPS_TRIMBLE_HOST", "ftp.trimble.com"), "anonymous", "anonymous", settings.getInt("AGPS_FTP_PORT", 21));
				if (!result) return false;
				DebugLog.info(TAG, "ftp: connected to ftp.trimble.com");
				result = ftp.changeDirectory("pub/sct/aiding/");
				if (!result) return false;
				result = ftp.download("alm_mtk.nmea", RUTAEXT + "/alm_mtk.nmea" );
				if (!result) return false;
				DebugLog.info(TAG, "ftp: almanaque dowloaded");
				// efemerides
				result = ftp.download("ephm_mtk.nmea", RUTAEXT + "/ephm_mtk.nmea" );
				if (!result) return false;
				DebugLog.info(TAG, "ftp: ephemerides downloaded");
			} else {
				// Any device string other than the one tested above takes this branch and
				// downloads a single file from the ephemeris directory.
				result = ftp.connect(settings.getString("AGPS_SKYTRAQ_HOST", "agps.skytraq.com.tw"), "skytraq", "YOUR_FTP_PASSWORD", settings.getInt("AGPS_FTP_PORT", 21));
				if (!result) return false;
				DebugLog.info(TAG, "ftp: agps.skytraq.com.tw");
				result = ftp.changeDirectory("ephemeris");
				if (!result) {
					DebugLog.info(TAG, "ftp: Can't change to ephemerides");
					return false;
				}	
				result = ftp.download("Eph_4_Rom.dat", RUTAEXT + "/Eph_4_Rom.dat" );
				if (!result) {
					DebugLog.info(TAG, "ftp: Can't download Eph_4_Rom.dat");
					return false;
				}	
			}		
			return true; 
		} catch (Exception ex) {
			DebugLog.debug(TAG, "Error Agps.downloadAgpsData: no es posible descargar datos");
			return false;
		} finally {
			// disconnect catches and logs its own errors
			if (ftp != null) {
				ftp.disconnect();
			}
		}          
	}	
	
	public byte[] getAgpsData(boolean first, String device) {
		
		byte[] datoAGPS = null;
		
		try {
			
			// Example: with three stored records, first=true returns index 0, the next two calls
			// return 1 and 2, and the third returns null.
			if (first) {
				nRecord = 0;				
			} else {
				nRecord = nRecord + 1;				
			}	
			
			// Only "S" selects the second vector; any other value reads the vector built from the
			// two .nmea files.
			if (device.equals("S")) {
				if (nRecord < datosAGPSSkytraq.size()) {
					datoAGPS = datosAGPSSkytraq.get(nRecord);			
				} else {
					return null;					
				}	
			} else {
				if (nRecord < datosAGPSTrimble.size()) {
					datoAGPS = datosAGPSTrimble.get(nRecord);			
				} else {
					return null;					
				}	
			}	
			
		} catch (Exception ex) {
			DebugLog.debug(TAG, "Error Agps.getAGPSData: error al solicitar un nuevo dato AGPS");
			return null;			
		}
	
		return datoAGPS;
	}
	
	public boolean prepareAgpsData(String device) {
		
		Vector<byte[]> almTrimble = null;        
		Vector<byte[]> ephTrimble = null;        
		
		try {

	        almTrimble = new Vector<byte[]>();     
	        ephTrimble = new Vector<byte[]>();
			
			FileHelper File = new FileHelper();
			
			if (device.equals("TRIMBLE")) {				
	            // That vector is cleared and refilled with all almanac records followed by all
	            // ephemeris records, so almanac records come first in getAgpsData order.
	            datosAGPSTrimble.clear();
	            
	            byte[] sep = new byte[1];
	            sep[0] = 50;
	            almTrimble = File.readRecords("", "alm_mtk.nmea", sep);
	            ephTrimble = File.readRecords("", "ephm_mtk.nmea", sep);
	            	
	            for (int i = 0; i < almTrimble.size(); i++) {
              	    datosAGPSTrimble.add(almTrimble.get(i));
	            } 	
	            for (int i = 0; i < ephTrimble.size(); i++) {
	          	    datosAGPSTrimble.add(ephTrimble.get(i));
	            } 
	            
	            DebugLog.info(TAG, "datosAgpsTrimble.size=" + datosAGPSTrimble.size());
	            
			} else {

	            byte[] sep = new byte[1];
	            sep[0] = 50;
	            // Here the vector is replaced by the reader's result rather than cleared and
	            // refilled.
	            datosAGPSSkytraq = File.readRecordsWithLength("", "Eph_4_Rom.dat", sep);
	            DebugLog.info(TAG, "datosAgpsSkytraq.size=" + datosAGPSSkytraq.size());
	            
			}	
		} catch (Exception ex) {
			DebugLog.debug(TAG, "Error Agps.preparaDatosAGPS: no es posible preparar los datos");
			return false;			
		}		
		
		return true; 
	}
	
}
