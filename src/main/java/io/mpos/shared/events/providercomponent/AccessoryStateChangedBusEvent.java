/*
 * Carries an accessory state change over the provider's event bus. The constructor records the
 * accessory and its new state, and dispatch forwards both to onAccessoryStateChange.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.provider.listener.ProviderComponentListener;

/**
 * The state of an accessory changed.
 */
public class AccessoryStateChangedBusEvent extends ProviderComponentEvent {

    private final Accessory mAccessory;
    private final AccessoryState mState;

    public AccessoryStateChangedBusEvent(Accessory accessory, AccessoryState state) {
        mAccessory = accessory;
        mState = state;
    }

    @Override
    public void dispatch(ProviderComponentListener listener) {
        // The state is sent as captured at construction, even if the accessory's state has changed
        // again since.
        listener.onAccessoryStateChange(mAccessory, mState);
    }
}
