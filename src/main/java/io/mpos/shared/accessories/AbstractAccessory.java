/*
 * Base for accessories that talk through a CommunicationModule. Outgoing bytes go through
 * sendData, which logs a short and a longer hex preview and then hands them to the module.
 * Incoming bytes reach onIncomingData, which logs them, appends them to a shared receive buffer
 * under its lock, and then calls the subclass's handleQueuedData. The subclass drains that buffer
 * with getCurrentQueuedData. When the connection state changes, the provider is told about any
 * state other than connected, and an event is posted on the bus. Equality and hash code depend
 * only on a random id made per instance, never on type or details.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryCategory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Abstraction layer for accessories. 
 *
 */
public abstract class AbstractAccessory implements Accessory, CommunicationDelegate {

    public static final String TAG = "AbstractAccessory";

    protected AccessoryCategory mCategory = AccessoryCategory.UNKNOWN;
    public AccessoryType mAccessoryType = AccessoryType.UNKNOWN;
    protected AccessoryFamily mAccessoryFamily = AccessoryFamily.UNKNOWN;
    public AccessoryDetails mAccessoryDetails;
    protected Locale mLocale = LocalizationServer.FALLBACK_DEFAULT;
    public CommunicationModule mCommunicationModule;
    /**
     * Shared between onIncomingData, which writes to it, and getCurrentQueuedData, which drains
     * it; both touch it only while synchronized on the buffer itself.
     */
    private final ByteArrayOutputStream mReceiveBuffer;
    /**
     * Stays -1 until setBatteryLevel is called.
     */
    public int mBatteryLevel = -1;
    public AccessoryBatteryState mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;
    /**
     * Set once at construction; equals, hashCode and toString identify the instance by this value
     * alone.
     */
    private final String mInternalUniqueId = Helper.createRandomUUID();
    /**
     * Number of leading bytes shown at info level. Payloads of this length or longer are cut to
     * this many bytes and followed by their total length.
     */
    static final int BYTES_TO_LOG = 7;
    /**
     * Same cut-off for the debug-level log line, so debug output shows up to this many bytes of
     * each payload.
     */
    static final int BYTES_TO_LOG_DEBUG = 1000;

    /**
     * Set through setProvider; connectionStateChanged calls into it on any state other than
     * CONNECTED, so it must be set before such a change arrives.
     */
    private AbstractProvider mProvider;
    
    public AbstractAccessory(CommunicationModule communicationModule) {
        this.mCommunicationModule = communicationModule;
        this.mReceiveBuffer = new ByteArrayOutputStream();
    }
    
    /**
     * Connect the accessory.
     */
    public abstract void connect(SuccessFailureListener listener);

    @Override
    public void connectionStateChanged(AccessoryConnectionState newState) {
        // The provider is told first, then the event is posted for every state, including
        // CONNECTED.
        if (newState != AccessoryConnectionState.CONNECTED) {
            mProvider.internalReactToAccessoryDisconnect(this);
        }

        Log.t(TAG, "Fire event: " + newState);
        AccessoryConnectionStateChangedEvent stateChangedEvent = new AccessoryConnectionStateChangedEvent(null, newState);
        BusProvider.getInstance().post(stateChangedEvent);
    }

    /**
     * Disconnect the accessory.
     */
    public abstract void disconnect(SuccessFailureListener listener);
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractAccessory)) return false;

        AbstractAccessory that = (AbstractAccessory) o;

        // Null-tolerant comparison of the ids, although the field is final and always assigned at
        // construction.
        if (mInternalUniqueId != null ? !mInternalUniqueId.equals(that.mInternalUniqueId) : that.mInternalUniqueId != null) return false;

        return true;
    }

    @Override
    public AccessoryDetails getAccessoryDetails() {
        return mAccessoryDetails;
    }

    @Override
    public int getBatteryLevel() {
        return mBatteryLevel;
    }
    
    @Override
    public AccessoryBatteryState getBatteryState() {
        return mAccessoryBatteryState;
    }

    @Override
    public AccessoryCategory getCategory() {
        return mCategory;
    }
    
    @Override
    public AccessoryConnectionState getConnectionState() {
        return mCommunicationModule.getConnectionState();
    }
    
    @Override
    public AccessoryConnectionType getConnectionType() {
        return mCommunicationModule.getConnectionType();
    }
    
    protected byte[] getCurrentQueuedData() {
        // Copy and reset run under the same lock as the write in onIncomingData, so a chunk
        // arriving meanwhile is neither lost nor returned twice.
        synchronized (mReceiveBuffer) {
            byte[] currentQueuedData = mReceiveBuffer.toByteArray();
            mReceiveBuffer.reset();
            return currentQueuedData;
        }
    }
    
    @Override
    public AccessoryFamily getFamily() {
        return mAccessoryFamily;
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }
    
    @Override
    public AccessoryType getType() {
        return mAccessoryType;
    }

    
    /**
     * Called after each non-empty chunk is queued; implementations take the bytes with
     * getCurrentQueuedData and may leave them there until enough have arrived.
     */
    protected abstract void handleQueuedData();

    @Override
    public int hashCode() {
        return mInternalUniqueId != null ? mInternalUniqueId.hashCode() : 0;
    }

    @Override
    public void onIncomingData(byte[] data) {
        boolean processAndDebugData = false;
        // Null and zero-length input skip logging and queueing, log "got 0 data" instead, and
        // never reach handleQueuedData.
        if (data != null) {
            if (data.length != 0) {
                processAndDebugData = true;

                // Example: a 10-byte chunk logs its first 7 bytes in hex plus "... (10 bytes)",
                // while a 5-byte chunk is logged in full.
                if (data.length >= BYTES_TO_LOG) {
                    Log.i(TAG, "<<<<<" + ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG)) + "... (" + data.length + " bytes)");
                } else {
                    Log.i(TAG, "<<<<<" + ByteHelper.toHexShortString(data));
                }

                if (data.length >= BYTES_TO_LOG_DEBUG) {
                    Log.d(TAG, "<<<<<" + ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG_DEBUG)) + "... (" + data.length + " bytes)");
                } else {
                    Log.d(TAG, "<<<<<" + ByteHelper.toHexShortString(data));
                }
            }
        }
        if (processAndDebugData) {
            try {
                synchronized (mReceiveBuffer) {
                    mReceiveBuffer.write(data);
                }
            } catch (IOException e) {
                Log.e(TAG, "exception queueing incoming data");      
            }
            
            handleQueuedData();
        } else {
            Log.i(TAG, "got 0 data");      
        }
    }
    
    public void sendData(byte[] data) {
        // Unlike onIncomingData there is no null or empty check, so data must not be null; the
        // preview rule is the same, e.g. 7 bytes or more are cut and followed by their length.
        if (data.length >= BYTES_TO_LOG) {
            Log.i(TAG, ">>>>>" + ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG)) + "... (" + data.length + " bytes)");
        } else {
            Log.i(TAG, ">>>>>" + ByteHelper.toHexShortString(data));
        }

        if (data.length >= BYTES_TO_LOG_DEBUG) {
            Log.d(TAG, ">>>>>" + ByteHelper.toHexShortString(Arrays.copyOf(data, BYTES_TO_LOG_DEBUG)) + "... (" + data.length + " bytes)");
        } else {
            Log.d(TAG, ">>>>>" + ByteHelper.toHexShortString(data));
        }
        
        mCommunicationModule.sendData(data);
    }

    public void setAccessoryBatteryState(AccessoryBatteryState state) {
        mAccessoryBatteryState = state;
    }
    
    public void setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }
    
    @Override
    public void setLocale(Locale locale) {
        // The stored locale is whatever the localization server returns for the argument, which
        // may differ from the locale passed in.
        Locale localeAvailable = LocalizationServer.getInstance().checkAndAssignLocaleWithFallbackToLanguage(locale);
        mLocale = localeAvailable;
    }

    public void setProvider(AbstractProvider provider) {
        this.mProvider = provider;
    }

    @Override
    public String toString() {
        // Leaves out the communication module and the provider and shows the instance id to tell
        // instances apart.
        return "AbstractAccessory{" +
                "mCategory=" + mCategory +
                ", mAccessoryType=" + mAccessoryType +
                ", mAccessoryFamily=" + mAccessoryFamily +
                ", mAccessoryDetails=" + mAccessoryDetails +
                ", mLocale=" + mLocale +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mAccessoryBatteryState=" + mAccessoryBatteryState +
                ", mInternalUniqueId='" + mInternalUniqueId + '\'' +
                '}';
    }
}
