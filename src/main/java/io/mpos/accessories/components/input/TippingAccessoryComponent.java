/*
 * Tipping component of an accessory: askForTip prompts for a tip on an amount in a currency with a
 * suggested value, and AskForTipListener instances can be added and removed.
 */
package io.mpos.accessories.components.input;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Represents a tipping component of an accessory.
 */
public interface TippingAccessoryComponent extends AccessoryComponent {

    void addListener(AskForTipListener listener);

    void removeListener(AskForTipListener listener);

    void askForTip(BigDecimal amount, Currency currency, BigDecimal suggestedTip);
}
