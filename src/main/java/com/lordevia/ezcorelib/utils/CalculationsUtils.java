/*
 * Computes a markup amount and a total, each rounded half up to two decimals through
 * AmountUtils.round.
 */
package com.lordevia.ezcorelib.utils;

public class CalculationsUtils {
    /**
     * A positive fixed markup takes precedence over the percentage. Otherwise markupPercentage
     * acts as a fraction, so 100 with 0.025 gives 2.5.
     */
    public static double calculateMarkup(double initialAmount, double markupPercentage, double fixedMarkup) {
        double markupResult;

        if (fixedMarkup > 0) {
            markupResult = fixedMarkup;
        } else {
            markupResult = initialAmount * markupPercentage;
        }

        return AmountUtils.round(markupResult, 2);
    }

    public static double calculateTotal(double baseAmount, double markupAmount) {
        return AmountUtils.round(baseAmount + markupAmount, 2);
    }
}
