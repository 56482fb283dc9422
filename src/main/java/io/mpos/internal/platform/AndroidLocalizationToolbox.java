/*
 * Formats amounts and dates for display. Amounts use the locale read once at construction, and
 * dates go through Android DateUtils with the stored context.
 */
package io.mpos.internal.platform;

import android.content.Context;
import android.text.format.DateUtils;

import io.mpos.platform.LocalizationToolbox;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.Locale;

public class AndroidLocalizationToolbox implements LocalizationToolbox {
    Context context;
    Locale locale;
    public AndroidLocalizationToolbox(Context context) {
        this.context = context;
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public String formatAmount(BigDecimal amount, Currency currency) {
        // A new CurrencyWrapper is built on every call from the currency and the stored locale,
        // and the formatting with symbol is left to it.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, locale);
        return currencyWrapper.formatAmountWithSymbol(amount);
    }

    @Override
    public String formatDate(long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    @Override
    public String formatTimeAndDate(long time) {
        // Adds FORMAT_SHOW_TIME to the flags formatDate uses. DateUtils takes the 12- or 24-hour
        // style from the context's settings.
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
