/*
 * Abstract authentication and encryption setup of a payment accessory, with each operation
 * reporting its outcome through the listener it is given.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Authentication and encryption keys of a payment accessory.
 */
public abstract class AbstractSecurityModule extends AbstractModule {

    public AbstractSecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Paired with completeAuthenticationChallenge; both report an AuthenticationChallenge through
     * a generic success/failure listener.
     */
    public abstract void startAuthenticationChallenge(byte[] challengeData, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);

    public abstract void completeAuthenticationChallenge(byte[] challengeResult, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);

    public abstract void getEncryptionStatus(EncryptionGetStatusListener listener);

    /**
     * On success the listener receives a map of key request data, and AccessoryKeysWrapper can
     * wrap such a map.
     */
    public abstract void initializeEncryption(EncryptionInitializeListener listener);

    /**
     * Takes the keys as an AccessoryKeys; success reports the EncryptionDetails and whether a
     * restart is required.
     */
    public abstract void activateEncryption(AccessoryKeys keys, EncryptionActivateListener listener);
}
