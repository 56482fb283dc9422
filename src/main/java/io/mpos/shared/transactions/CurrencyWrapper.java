/*
 * Wraps a Currency with a locale and formats amounts using the currency exponent as a fixed number
 * of decimals, the locale's separators and grouping, and the currency's own format string to place
 * the symbol.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A {@link Currency} formatted for a locale.
 */
public class CurrencyWrapper {

    private final Currency mCurrency;
    private final Locale mLocale;

    public CurrencyWrapper(Currency currency) {
        // Takes the JVM default locale at construction time; later changes to the default do not
        // affect this instance.
        this(currency, Locale.getDefault());
    }

    public CurrencyWrapper(Currency currency, Locale locale) {
        mCurrency = currency;
        mLocale = locale;
    }

    public int getExponent() {
        return mCurrency.getCurrencyExponent();
    }

    public int getIsoNumber() {
        return mCurrency.getIsoNumber();
    }

    /**
     * The amount with the decimals of the currency and its symbol, e.g. "1.234,50\u20AC" for EUR in German.
     */
    public String formatAmountWithSymbol(BigDecimal amount) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(mLocale));
        // Minimum and maximum both equal the exponent, so exactly that many decimals appear; with
        // exponent 2 and HALF_UP, 1234.505 becomes 1,234.51 in an English locale.
        decimalFormat.setMinimumFractionDigits(getExponent());
        decimalFormat.setMaximumFractionDigits(getExponent());
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setGroupingUsed(true);
        // The currency's format string receives the formatted number as its only argument and
        // decides where the symbol goes.
        return String.format(mCurrency.getFormatString(), decimalFormat.format(amount));
    }
}
