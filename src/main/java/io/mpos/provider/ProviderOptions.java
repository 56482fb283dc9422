/*
 * Immutable bundle of what a provider is created with: mode, merchant identifier, merchant secret
 * key and supported transaction actions. The constructor is package-private, so code outside this
 * package gets instances through ProviderOptionsFactory.
 */
package io.mpos.provider;

import io.mpos.transactions.TransactionAction;
import java.util.EnumSet;

/**
 * What a provider is created with: mode, merchant credentials and the transaction actions the integration supports. Made by {@link ProviderOptionsFactory}.
 */
public class ProviderOptions {

    private final ProviderMode mProviderMode;
    private final String mMerchantIdentifier;
    private final String mMerchantSecretKey;
    /**
     * Kept as passed, not copied, so later changes the caller makes to the set show through
     * getSupportedActions.
     */
    private final EnumSet<TransactionAction> mSupportedActions;

    ProviderOptions(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {
        mProviderMode = providerMode;
        mMerchantIdentifier = merchantIdentifier;
        mMerchantSecretKey = merchantSecretKey;
        mSupportedActions = supportedActions;
    }

    public ProviderMode getProviderMode() {
        return mProviderMode;
    }

    public String getMerchantIdentifier() {
        return mMerchantIdentifier;
    }

    public String getMerchantSecretKey() {
        return mMerchantSecretKey;
    }

    public EnumSet<TransactionAction> getSupportedActions() {
        return mSupportedActions;
    }
}
