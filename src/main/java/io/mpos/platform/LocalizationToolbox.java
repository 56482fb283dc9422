package io.mpos.platform;

import io.mpos.transactions.Currency;
import java.math.BigDecimal;

/**
 * Formats amounts and dates for the user.
 */
public interface LocalizationToolbox {

    String formatAmount(BigDecimal amount, Currency currency);

    String formatDate(long time);

    String formatTimeAndDate(long time);
}
