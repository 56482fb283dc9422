/*
 * Mock accessory processor that answers every request from the processing layer locally, reporting
 * success through the given listener on the caller's thread. Requirement lookups return empty
 * lists. Authentication steps return fixed bytes or null, and key requests return a newly built
 * key object. getWhitelistedAccessories is the only method that reads provider state: it turns
 * each accessory known to the provider into a whitelist entry marked OK, with no required updates
 * and no required encryption.
 */
package io.mpos.mock.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.processing.base.BaseAccessoryProcessor;
import io.mpos.processing.base.callbacks.AccessoryKeysListener;
import io.mpos.processing.base.callbacks.AccessoryRequirementsListener;
import io.mpos.processing.base.callbacks.PaymentAccessoryRequirementsListener;
import io.mpos.processing.workflow.accessory.AccessoryUpdateInfo;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockAccessoryProcessor extends BaseAccessoryProcessor {

    public MockAccessoryProcessor(final Provider provider) {
        super(provider);
    }

    @Override
    public void requestConfiguration(PaymentAccessory accessory, AccessoryRequirementsListener listener) {
        // An empty list means no configuration requirements are reported for any accessory.
        listener.success(accessory, new ArrayList<>());
    }

    @Override
    public void requestSoftware(PaymentAccessory mappedAccessoryInstance, PaymentAccessoryRequirementsListener listener) {
        listener.success(mappedAccessoryInstance, new ArrayList<>());
    }

    @Override
    public void continueAuthentication(PaymentAccessory mappedAccessoryInstance, final AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        // The challenge is ignored, and the reply is always the bytes of this literal, encoded
        // with the platform default charset.
        listener.onOperationSuccess(mappedAccessoryInstance, "foo".getBytes());
    }

    @Override
    public void requestFirmware(PaymentAccessory mappedAccessoryInstance, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
        listener.onOperationSuccess(mappedAccessoryInstance, new ArrayList<>());
    }

    @Override
    public void getWhitelistedAccessories(GenericOperationSuccessFailureListener<BaseAccessoryProcessor, Set<WhitelistAccessory>> listener) {
        Log.d("MockAccessoryProcessor", "Lookup Whitelisted accessories");
        // The raw cast lets the provider's accessory collection be iterated as plain Accessory
        // objects without checking element types.
        Set<Accessory> accessories = (Set) provider.getAccessories();
        Set<WhitelistAccessory> whitelistAccessories = new HashSet<>();

        for(Accessory accessory: accessories) {
            Log.d("MockAccessoryProcessor", "creating whitelist");

            AccessoryDetails details = accessory.getAccessoryDetails();

            // The serial number is passed as both the first and the fifth constructor argument,
            // and every entry shares the same status literal and fixed identifier string.
            WhitelistAccessory whitelistAccessory = new WhitelistAccessory(details.getSerialNumber(), "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", accessory.getType(), details.getSerialNumber(), null);
            // Each entry is marked OK, with null configuration, software and firmware requirements
            // and an empty encryption set.
            whitelistAccessory.setUpdateStatus(WhitelistAccessory.UpdateStatus.OK);
            whitelistAccessory.setRequiredConfiguration(null);
            whitelistAccessory.setRequiredSoftware(null);
            whitelistAccessory.setRequiredFirmware(null);
            whitelistAccessory.setRequiredEncryption(EnumSet.noneOf(WhitelistAccessory.RequiredEncryption.class));

            whitelistAccessories.add(whitelistAccessory);
        }

        // The processor itself is passed as the source; if the provider has no accessories, the
        // listener receives an empty set.
        listener.onOperationSuccess(this, whitelistAccessories);
    }

    @Override
    public void notifyAccessoryWasUpdated(AbstractPaymentAccessory accessory, AccessoryUpdateInfo updateInfo, GenericOperationSuccessFailureListener<Void, Void> listener) {
        // The update info is not recorded, and success is reported with null for both values.
        listener.onOperationSuccess(null, null);
    }

    @Override
    public void requestKeys(Map<String, Object> headers, PaymentAccessory paymentAccessory, AccessoryKeysListener listener) {
        AccessoryKeys keys = new AccessoryKeys();
        // The key object comes from its default constructor, with nothing set on it before it is
        // returned.
        listener.success(paymentAccessory, keys);
    }

    @Override
    public void completeAuthentication(PaymentAccessory paymentAccessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<Accessory, Void> listener) {
        // Completion ignores the challenge and reports success with a null result.
        listener.onOperationSuccess(paymentAccessory, null);
    }

    @Override
    public void startAuthentication(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        String data = "YW55IGNhcm5hbCBwbGVhc3==";
        // The fixed Base64 text is decoded through Helper on each call, and the resulting bytes
        // are returned without reading the accessory.
        byte[] bytes = Helper.decodeBase64AsBytes(data);
        listener.onOperationSuccess(accessory, bytes);
    }



}
