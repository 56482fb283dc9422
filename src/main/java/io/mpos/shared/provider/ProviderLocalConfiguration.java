package io.mpos.shared.provider;

/**
 * Local settings of the provider that debug builds may replace (see {@link DefaultProvider#setProviderLocalConfiguration}).
 */
public class ProviderLocalConfiguration {

    public ProviderLocalConfiguration() {
    }

    public ProviderLocalConfiguration(ProviderLocalConfiguration other) {
    }
}
