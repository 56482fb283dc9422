/*
 * Declares the accessory operations that a provider-backed processor must supply. These cover
 * fetching the required configuration, software and firmware, listing whitelisted accessories,
 * reporting an update, requesting keys, and the start, continue and complete authentication calls.
 * No method returns a value: each takes a listener for its outcome. The Provider given to the
 * constructor is kept in the inherited field, and BackendAccessoryProcessor casts it to resolve
 * every accessory.
 */
package io.mpos.processing.base;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.processing.base.callbacks.AccessoryKeysListener;
import io.mpos.processing.base.callbacks.AccessoryRequirementsListener;
import io.mpos.processing.base.callbacks.PaymentAccessoryRequirementsListener;
import io.mpos.processing.workflow.accessory.AccessoryUpdateInfo;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseAccessoryProcessor extends ProviderBackedProcessor {

    public BaseAccessoryProcessor(Provider provider) {
        super(provider);
    }

    public abstract void requestConfiguration(PaymentAccessory paymentProvider, AccessoryRequirementsListener accessoryRequirementsListener);

    public abstract void requestSoftware(PaymentAccessory paymentProvider, PaymentAccessoryRequirementsListener accessoryRequirementsListener);

    /**
     * Takes a challenge and reports a byte array; in BackendAccessoryProcessor these bytes are the
     * decoded session key.
     */
    public abstract void continueAuthentication(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener);

    public abstract void requestFirmware(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener);

    /**
     * The listener's source type is the processor itself, since no accessory is passed in.
     */
    public abstract void getWhitelistedAccessories(GenericOperationSuccessFailureListener<BaseAccessoryProcessor,Set<WhitelistAccessory>> listener);

    /**
     * Both listener types are Void, so implementations have no source or value to report.
     */
    public abstract void notifyAccessoryWasUpdated(AbstractPaymentAccessory accessory, AccessoryUpdateInfo accessoryUpdateInfo, GenericOperationSuccessFailureListener<Void,Void> listener);

    public abstract void requestKeys(Map<String, Object> params, PaymentAccessory accessory, AccessoryKeysListener listener);

    public abstract void completeAuthentication(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, GenericOperationSuccessFailureListener<Accessory,Void> listener);

    /**
     * Needs only the accessory; in BackendAccessoryProcessor the bytes reported on success are the
     * decoded server random.
     */
    public abstract void startAuthentication(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener);

}
