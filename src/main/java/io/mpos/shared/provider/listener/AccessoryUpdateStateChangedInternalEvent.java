/*
 * Carries the outcome of an accessory update or update check and, when dispatched, calls exactly
 * one of four listener callbacks. The constructor used fixes which one: passing a requirement
 * selects the check callbacks, and passing an error selects the failure callbacks.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryUpdateListener;

public final class AccessoryUpdateStateChangedInternalEvent extends InternalEvent<AccessoryUpdateListener> {

    boolean mIsError;
    MposError mError;
    AccessoryUpdateRequirement mRequirement;
    Accessory mAccessory;

    public AccessoryUpdateStateChangedInternalEvent(Accessory accessory) {
        mAccessory = accessory;
    }

    public AccessoryUpdateStateChangedInternalEvent(Accessory accessory, MposError error){
        this(accessory);
        mError = error;
        // The flag, not the error value, marks failure, so a null error passed here still
        // dispatches a failure callback.
        mIsError = true;
    }

    /**
     * Leaves the error flag false, so dispatch reports check success with this requirement.
     */
    public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement requirement, Accessory accessory){
        mRequirement = requirement;
        mAccessory = accessory;
    }

    public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement requirement, Accessory accessory, MposError error) {
        // Chaining sets the accessory, error and failure flag first; the requirement then moves
        // dispatch to the check-failure callback.
        this(accessory, error);
        mRequirement = requirement;
    }

    @Override
    public void dispatch(AccessoryUpdateListener listener) {
        // Without a requirement the event reports an update, with one it reports an update check.
        if (mRequirement == null){
            if(mIsError){
                listener.onAccessoryUpdateFailure(mAccessory, mError);
            } else {
                listener.onAccessoryUpdateSuccess(mAccessory);
            }
        } else {
            if(mIsError){
                listener.onAccessoryCheckUpdateFailure(mAccessory, mError);
            } else {
                listener.onAccessoryCheckUpdateSuccess(mAccessory, mRequirement);
            }
        }
    }
}
