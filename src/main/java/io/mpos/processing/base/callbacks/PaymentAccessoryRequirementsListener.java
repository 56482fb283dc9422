/*
 * Receives the outcome of requestSoftware: the PaymentAccessory together with either its required
 * software list or an MposError.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface PaymentAccessoryRequirementsListener {

    void success(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> requiredSoftwares);
    void failure(PaymentAccessory accessory, MposError error);
    
}
