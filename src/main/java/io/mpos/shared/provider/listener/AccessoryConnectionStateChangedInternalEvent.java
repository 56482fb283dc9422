/*
 * Event that carries one accessory connection result and delivers it to each
 * AccessoryConnectionStateListener through dispatch. The connect flag, the optional cancel flag
 * and whether an error is present together select exactly one of six listener callbacks.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.internal.event.InternalEvent;
import io.mpos.provider.listener.AccessoryConnectionStateListener;

/**
 * Outcome of a connect, disconnect or cancelled connect, for {@link AccessoryConnectionStateListener}s.
 */
public class AccessoryConnectionStateChangedInternalEvent extends InternalEvent<AccessoryConnectionStateListener> {

    /**
     * Package-private fields, so other classes in this package can read them.
     */
    boolean mConnect;
    boolean mCancelConnect;
    Accessory mAccessory;
    MposError mError;

    public AccessoryConnectionStateChangedInternalEvent(boolean connect, Accessory accessory) {
        mConnect = connect;
        mAccessory = accessory;
    }

    public AccessoryConnectionStateChangedInternalEvent(boolean connect, Accessory accessory, MposError error) {
        this(connect, accessory);
        mError = error;
    }

    /**
     * For a connect that failed with no accessory, which is why the connect-failure callback
     * receives only the error.
     */
    public AccessoryConnectionStateChangedInternalEvent(boolean connect, MposError error) {
        this(connect, null, error);
    }

    /**
     * Must be set before dispatch; when true, it takes precedence over the connect flag.
     */
    public void setCancelConnect(boolean cancelConnect) {
        mCancelConnect = cancelConnect;
    }

    @Override
    public void dispatch(AccessoryConnectionStateListener listener) {
        // Checks run in order: cancel first, then connect, else disconnect; within each branch, a
        // null error means success. Example: connect=true, cancel=true and no error calls
        // onAccessoryCancelConnectSuccess.
        if (mCancelConnect) {
            if (mError == null) {
                listener.onAccessoryCancelConnectSuccess(mAccessory);
            } else {
                listener.onAccessoryCancelConnectFailure(mAccessory, mError);
            }
        } else if (mConnect) {
            if (mError == null) {
                listener.onAccessoryConnectSuccess(mAccessory);
            } else {
                listener.onAccessoryConnectFailure(mError);
            }
        } else if (mError == null) {
            listener.onAccessoryDisconnectSuccess(mAccessory);
        } else {
            listener.onAccessoryDisconnectFailure(mAccessory, mError);
        }
    }
}
