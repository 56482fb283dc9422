/*
 * Process-wide static holder for one shared Provider and one ProviderOptionsFactory. The factory
 * is created once when the class loads and every call returns it. getSharedProvider returns null
 * before a provider is set or after clearSharedProvider.
 */
package io.mpos.shared;

import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptionsFactory;

/**
 * Holds the shared provider and the options factory behind {@link io.mpos.Mpos}.
 */
public final class MposHelper {

    private static final ProviderOptionsFactory PROVIDER_OPTIONS_FACTORY = new ProviderOptionsFactory();

    /**
     * Being volatile, a provider set on one thread is seen by reads on any other thread.
     */
    private static volatile Provider sSharedProvider;

    public static Provider getSharedProvider() {
        return sSharedProvider;
    }

    public static void setSharedProvider(Provider provider) {
        sSharedProvider = provider;
    }

    public static void clearSharedProvider() {
        sSharedProvider = null;
    }

    public static ProviderOptionsFactory getProviderOptionsFactory() {
        return PROVIDER_OPTIONS_FACTORY;
    }
}
