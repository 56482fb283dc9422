/*
 * Keeps the Provider passed at construction in a protected field that subclasses read.
 */
package io.mpos.processing.base;

import io.mpos.provider.Provider;

public abstract class ProviderBackedProcessor {
    protected Provider provider;

    public ProviderBackedProcessor(Provider provider) {
        this.provider = provider;
    }
}
