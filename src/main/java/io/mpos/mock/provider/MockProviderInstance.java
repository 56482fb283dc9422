/*
 * Processor with no behaviour of its own; the constructor ignores the provider mode.
 */
package io.mpos.mock.provider;

import io.mpos.processing.base.AbstractProcessor;
import io.mpos.provider.ProviderMode;

public class MockProviderInstance extends AbstractProcessor {
    public MockProviderInstance(final ProviderMode mode) {
        super();
    }
}
