/*
 * Provides app-wide helpers: conversion between integer cents and decimal amounts with two decimal
 * places, amount formatting, logging under one fixed tag, and flags kept in the default shared
 * preferences. onCreate stores the running instance and its preferences, and the static preference
 * methods reach them through instance, so they depend on onCreate having run first.
 */
package es.ralbevio.pagomovil;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class App extends Application {
	public static final int decimalPlaces = 2;

	private static  App instance = null;
	private SharedPreferences preferences;

	/**
	 * Divides by 10^decimalPlaces: 1234 cents gives 12.34.
	 */
	public static final double centsToAmount(int cents) {
		return (cents / Math.pow(10, decimalPlaces));
	}
	
	public static final int amountToCents(double amount) {
		// The 0.5 added before the truncating cast rounds to the nearest cent: 0.999 gives 99.9 +
		// 0.5 = 100.4, so 100.
		return (int) ((amount * Math.pow(10, decimalPlaces)) + 0.5);
	}
	
	public static final String formatAmount(double amount) {
		return "" + formatDecimal(amount, decimalPlaces);
	}
	
	private static final String formatDecimal(double decimal, int decimalPlaces) {
		// Without a Locale, String.format uses the default one, so 3.456 may print as 3.46 or as
		// 3,46.
		return String.format("%." + decimalPlaces + "f", decimal);
	}
	
	
	public static final void logVerbose(String message) {
		Log.v("PAGO_MOVIL", message);
	}
		
	public static final void logDebug(String message) {
		Log.d("PAGO_MOVIL", message);
	}
	
	public static final void logInfo(String message) {
		Log.i("PAGO_MOVIL", message);
	}
	
	public static final void logWarning(String message) {
		Log.w("PAGO_MOVIL", message);
	}
	
	public static final void logError(String message) {
		Log.e("PAGO_MOVIL", message);		
	}
	
	public static void setLogEnabled(boolean value)
	{
		instance.preferences.edit().putBoolean("es.ralbevio.pinpad.preference.LOG", value).commit();
	}
	
	public static boolean isLogEnabled()
	{
		return instance.preferences.getBoolean("es.ralbevio.pinpad.preference.LOG", false);
	}

	public static boolean isPinpadEnabled()
	{
		return instance.preferences.getBoolean("es.ralbevio.pinpad.preference.ENABLED", false);
	}

	

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		logDebug("Start PagoMovil application");
	}
}
