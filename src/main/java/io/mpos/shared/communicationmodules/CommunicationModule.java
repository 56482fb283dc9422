/*
 * Base for the transport link to an accessory. Subclasses implement connect, disconnect and
 * sendData, while this class keeps the connection options, type and state. Changes made through
 * setConnectionState are stored and then passed to the delegate, so a subclass must register the
 * delegate (for example during connect) before the changes it wants reported.
 */
package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryOptions;

public abstract class CommunicationModule {

    /**
     * Null until setCommunicationDelegate is called, and public, so outside code can also replace
     * it.
     */
    public CommunicationDelegate mDelegate;

    /**
     * Both the state and the type start as UNKNOWN, and subclasses change them through the
     * protected fields or setters.
     */
    protected AccessoryConnectionState mConnectionState = AccessoryConnectionState.UNKNOWN;
    protected AccessoryConnectionType mConnectionType = AccessoryConnectionType.UNKNOWN;
    protected AccessoryOptions mAccessoryOptions;

    public CommunicationModule(AccessoryOptions inAccessoryOptions) {
        this.mAccessoryOptions = inAccessoryOptions;
    }

    public abstract void connect(CommunicationDelegate inDelegate, SuccessFailureListener inListener);

    public abstract void disconnect(SuccessFailureListener inListener);

    public AccessoryOptions getAccessoryOptions() {
        return mAccessoryOptions;
    }

    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    public AccessoryConnectionType getConnectionType() {
        return mConnectionType;
    }

    public abstract void sendData(byte[] data);

    protected void setCommunicationDelegate(final CommunicationDelegate inDelegate) {
        this.mDelegate = inDelegate;
    }

    protected void setConnectionState(final AccessoryConnectionState inAccessoryConnectionState) {
        this.mConnectionState = inAccessoryConnectionState;
        // The null check means a state change made before any delegate is set is still stored but
        // is reported to no one.
        if (mDelegate != null)
            mDelegate.connectionStateChanged(inAccessoryConnectionState);
    }

}
