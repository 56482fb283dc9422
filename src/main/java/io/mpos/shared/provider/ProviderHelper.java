/*
 * Static factory that chooses, per ProviderMode, between mock processors and backend or Payworks
 * processors. Each processor method checks for MOCK first and falls back to the real
 * implementation for every other mode. The transaction, history and accessory processors receive
 * device information, the provider and its options. The accounts processor takes an assets loader
 * and a bare mode instead. The class also creates the transaction workflow and supplies the
 * reconnect delay.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.mock.provider.MockAccessoryProcessor;
import io.mpos.mock.provider.MockProviderInstance;
import io.mpos.mock.provider.MockTransactionProcessor;
import io.mpos.mock.provider.MockTransactionProvider;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.processing.base.AbstractProcessor;
import io.mpos.processing.base.BaseAccessoryProcessor;
import io.mpos.processing.base.BaseHistoryProcessor;
import io.mpos.processing.base.BaseTransactionProcessor;
import io.mpos.processing.base.backend.BackendAccessoryProcessor;
import io.mpos.processing.base.backend.BackendAccountsProcessor;
import io.mpos.processing.payworks.PayworksTransactionProcessor;
import io.mpos.processing.payworks.PayworksTxQueryProcessor;
import io.mpos.processing.workflow.transaction.TransactionWorkflow;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;

/**
 * Creates what a provider works with for its {@link ProviderMode}: the local mock processors for MOCK, the backend processors otherwise.
 */
public final class ProviderHelper {

    /**
     * Private constructor; every member is static, so the class is never instantiated.
     */
    private ProviderHelper() {
    }

    /**
     * MOCK yields a MockAccessoryProcessor bound only to the provider; any other mode builds a
     * BackendAccessoryProcessor that also receives device information and options.
     */
    public static BaseAccessoryProcessor createAccessoryProcessor(DeviceInformation deviceInformation, Provider provider, ProviderOptions options) {
        if (options.getProviderMode() == ProviderMode.MOCK) {
            return new MockAccessoryProcessor(provider);
        }
        return new BackendAccessoryProcessor(deviceInformation, provider, options);
    }

    /**
     * The mode is read from options, so options must not be null; every mode other than MOCK uses
     * the Payworks transaction processor.
     */
    public static BaseTransactionProcessor createTransactionProcessor(DeviceInformation deviceInformation, Provider provider, ProviderOptions options) {
        if (options.getProviderMode() == ProviderMode.MOCK) {
            return new MockTransactionProcessor(provider);
        }
        return new PayworksTransactionProcessor(deviceInformation, provider, options);
    }

    /**
     * In MOCK mode, MockTransactionProvider serves as the BaseHistoryProcessor; otherwise
     * PayworksTxQueryProcessor handles transaction queries.
     */
    public static BaseHistoryProcessor createTransactionQueryProcessor(DeviceInformation deviceInformation, Provider provider, ProviderOptions options) {
        if (options.getProviderMode() == ProviderMode.MOCK) {
            return new MockTransactionProvider(provider);
        }
        return new PayworksTxQueryProcessor(deviceInformation, provider, options);
    }

    /**
     * The accounts processor works without a provider; in MOCK mode it has no account operations.
     */
    public static AbstractProcessor createAccountProcessor(DeviceInformation deviceInformation, AssetsLoader assetsLoader, ProviderMode mode) {
        if (mode == ProviderMode.MOCK) {
            return new MockProviderInstance(mode);
        }
        return new BackendAccountsProcessor(deviceInformation, assetsLoader, mode);
    }

    /**
     * No mode check here: the same TransactionWorkflow class serves mock and real providers.
     */
    public static TransactionWorkflow createTransactionWorkflow(DefaultProvider provider) {
        return new TransactionWorkflow(provider);
    }

    /**
     * Milliseconds to wait before connecting again after an accessory was not found: longer for
     * Bluetooth (external accessory), which takes a while to become discoverable again.
     */
    public static long getTimeoutAfterConnectFailure(AccessoryConnectionType connectionType) {
        // Example: EXTERNAL_ACCESSORY waits 5000 ms before reconnecting; any other connection type
        // waits 2000 ms.
        return connectionType == AccessoryConnectionType.EXTERNAL_ACCESSORY ? 5000 : 2000;
    }
}
