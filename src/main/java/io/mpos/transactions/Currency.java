/*
 * Fixed set of currencies, each with a display pattern, name, ISO alphabetic code, ISO numeric
 * code and number of fraction digits. formatAmount turns an amount into digits using the device's
 * default locale. formatAmountWithSymbol then places that text into the currency's pattern.
 * Separators follow the locale while the symbol follows the currency, so the two can mix.
 */
package io.mpos.transactions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public enum Currency {
	/**
	 * Constructor order: pattern with one %s for the amount, description, ISO code, ISO number,
	 * exponent. UNKNOWN is the only constant rejected by isValidCurrency.
	 */
	UNKNOWN		("?%s?","UNKNOWN"               ,"XXX",999,2),
	AED			("AED %s","United Arab Emirates Dirham","AED",784,2),
	AUD			("$%s","Australian dollar"      ,"AUD",36,2),
	BGN			("%s lv","Bulgarian Lev"        ,"BGN",975,2),
	BRL			("R$%s","Brazilian Real "       ,"BRL",986,2),
	CHF			("CHF %s","Swiss Franc"         ,"CHF",756,2),
	CZK			("CZK %s","Czech Koruna"        ,"CZK",203,2),
	DKK			("%s kr.","Danish Krone"        ,"DKK",208,2),
	EUR			("%s\u20AC","Euro"              ,"EUR",978,2),           
	GBP			("\u00A3%s","Pound sterling"    ,"GBP",826,2),   
	HKD			("HK$%s","Hong Kong Dollars"    ,"HKD",344,2),
	HRK			("%s kn","Croatian Kuna"        ,"HRK",191,2),
	HUF			("%s Ft","Hungarian Forint"     ,"HUF",348,2),
	INR			("Rs. %s","Indian Rupee"        ,"INR",356,2),
	LTL			("%s Lt","Lithuanian Litas"     ,"LTL",440,2),
	LVL			("%s Ls","Latvian Lats"         ,"LVL",428,2),
	NOK			("kr %s","Norwegian Krone"      ,"NOK",578,2),
	PLN			("PLN %s","Polish Zloty"        ,"PLN",985,2),
	RON			("%s lei","Romanian Leu"        ,"RON",946,2),
	SEK			("%s kr","Swedish Krona"        ,"SEK",752,2),
	SGD			("S$%s","Singapore Dollar"      ,"SGD",702,2),
	USD			("$%s","United States dollar"   ,"USD",840,2),
	ZAR			("R %s","South African Rand"    ,"ZAR",710,2);
	;
	
	private final String formatString;
	private final String longDescription;
	private final String isoCode;
	private final int isoNumber;
	private final int currencyExponent;

	@Deprecated
	private Currency(String formatString, String longDescription, String isoCode, int isoNumber, int currencyExponent) {
		this.formatString = formatString;
		this.longDescription = longDescription;
		this.isoCode = isoCode;
		this.isoNumber = isoNumber;
		this.currencyExponent = currencyExponent;
	}
	
	/** Format the amount according to the default locale and the currencyExponent. 
	 * 
	 */
	@Deprecated
	public String formatAmount(BigDecimal amount) {
		DecimalFormat decimalFormat = new DecimalFormat();
		// Decimal and grouping separators come from the default locale, not the currency: 1234.5
		// gives "1,234.50" under an English locale and "1.234,50" under a German one.
		decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.getDefault()));
		// Minimum and maximum both equal the exponent, so every amount shows exactly that many
		// decimals: 5 becomes "5.00" when the exponent is 2.
		decimalFormat.setMinimumFractionDigits(getCurrencyExponent());
		decimalFormat.setMaximumFractionDigits(getCurrencyExponent());
		// Rounds half up, so 1234.565 becomes "1,234.57" under an English locale.
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormat.setGroupingUsed(true);
		return decimalFormat.format(amount);
	}
	
	@Deprecated
	public String formatAmountWithSymbol(BigDecimal amount) {
		String formattedAmount = formatAmount(amount);
		// The formatted digits replace %s in the pattern: under a German locale, EUR turns 1234.5
		// into "1.234,50€".
		return String.format(getFormatString(), formattedAmount);	
	}

	@Deprecated
	public int getCurrencyExponent() {
		return currencyExponent;
	}


	@Deprecated
	public String getFormatString() {
		return formatString;
	}

	@Deprecated
	public String getIsoCode() {
		return isoCode;
	}

	@Deprecated
	public int getIsoNumber() {
		return isoNumber;
	}

	@Deprecated
	public String getLongDescription() {
		return longDescription;
	}
	
	@Deprecated
	public boolean isValidCurrency() {
		// Any constant except UNKNOWN counts as valid.
		return this != UNKNOWN;
	}
}
