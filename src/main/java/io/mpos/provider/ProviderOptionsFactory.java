/*
 * Gives code outside the package a way to build ProviderOptions.
 */
package io.mpos.provider;

import io.mpos.transactions.TransactionAction;
import java.util.EnumSet;

/**
 * Creates {@link ProviderOptions}; obtained through {@link io.mpos.Mpos#getProviderOptionsFactory()}.
 */
public class ProviderOptionsFactory {

    public ProviderOptions createProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {
        // Each argument is passed through unchecked, and nulls are stored as given.
        return new ProviderOptions(providerMode, merchantIdentifier, merchantSecretKey, supportedActions);
    }
}
