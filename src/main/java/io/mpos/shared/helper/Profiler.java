package io.mpos.shared.helper;

import io.mpos.accessories.Accessory;
import io.mpos.provider.Provider;
import io.mpos.transactions.Transaction;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Measures how long the steps of the SDK take. Measurements are collected per category and written to the log when the trigger source that owns the current run persists them.
 */
public final class Profiler {

    public enum Category {
        ACCESSORY_CONNECT,
        ACCESSORY_UPDATE,
        ACCESSORY_UPDATE_CHECK,
        TRANSACTION_LOOKUP,
        TRANSACTION_REGISTRATION,
        TRANSACTION_PROCESSING,
        TRANSACTION_PROCESSING_ACTION_REQUIRED,
        TRANSACTION_PROCESSING_ABORT,
        TRANSACTION_REFUND,
        TRANSACTION_PROVIDER_TRANSACTION_PROCESS
    }

    /**
     * Who drives the current run: the provider directly, or a transaction provider on top of it.
     */
    public enum TriggerSource {
        PROVIDER,
        TRANSACTION_PROVIDER
    }

    private static final String TAG = "Profiler";
    private static final Profiler INSTANCE = new Profiler();

    private final Map<Category, Long> mStarted = new EnumMap<>(Category.class);
    private final List<String> mMeasurements = new ArrayList<>();
    private TriggerSource mTriggerSource = TriggerSource.PROVIDER;
    private Provider mProvider;
    private Accessory mAccessory;
    private Transaction mTransaction;

    public static Profiler getInstance() {
        return INSTANCE;
    }

    public synchronized void setTriggerSource(TriggerSource triggerSource) {
        mTriggerSource = triggerSource;
    }

    public synchronized void setProvider(Provider provider) {
        mProvider = provider;
    }

    public synchronized void setAccessory(Accessory accessory) {
        mAccessory = accessory;
    }

    public synchronized void setTransaction(Transaction transaction) {
        mTransaction = transaction;
    }

    public synchronized void beginMeasurement(Category category, String message) {
        mStarted.put(category, System.currentTimeMillis());
        mMeasurements.add(category + " begin: " + message);
    }

    public synchronized void endMeasurement(Category category, String message) {
        mMeasurements.add(category + " end after " + elapsed(category) + "ms: " + message);
    }

    public synchronized void endMeasurementWithError(Category category, String error) {
        mMeasurements.add(category + " failed after " + elapsed(category) + "ms: " + error);
    }

    /**
     * Writes the measurements to the log and starts over, if the given source drives the run.
     */
    public synchronized void persistFromTriggerSource(TriggerSource triggerSource) {
        if (triggerSource == mTriggerSource) {
            Log.d(TAG, "provider=" + mProvider + " accessory=" + mAccessory + " transaction=" + (mTransaction == null ? null : mTransaction.getIdentifier()));
            for (String measurement : mMeasurements) {
                Log.d(TAG, measurement);
            }
            clear();
        }
    }

    /**
     * Drops the measurements, if the given source drives the run.
     */
    public synchronized void resetFromTriggerSource(TriggerSource triggerSource) {
        if (triggerSource == mTriggerSource) {
            clear();
        }
    }

    public synchronized List<String> getMeasurements() {
        return new ArrayList<>(mMeasurements);
    }

    private long elapsed(Category category) {
        Long started = mStarted.remove(category);
        return started == null ? -1 : System.currentTimeMillis() - started;
    }

    private void clear() {
        mStarted.clear();
        mMeasurements.clear();
    }
}
