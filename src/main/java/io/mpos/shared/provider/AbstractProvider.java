/*
 * Provides the base for payment providers: the constructor takes platform services from the
 * toolkit, builds the shared InternalEventQueue and initialises the static locale, asset and log
 * helpers. Each add/remove listener method forwards to that one queue, so every event a subclass
 * raises reaches listeners through it. registerTransactionWithTemplate turns a template into a
 * DefaultTransaction and reports it as registered through the same queue. Accessories sit in a
 * synchronized set that subclasses grow and shrink. The processors and provider mode are never
 * assigned in this class, so their getters return null until a subclass sets them.
 */
package io.mpos.shared.provider;

import io.mpos.processing.base.BaseAccessoryProcessor;
import io.mpos.processing.base.BaseHistoryProcessor;
import io.mpos.processing.base.BaseTransactionProcessor;
import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.FetchReceiptForTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRefundListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.listener.InternalEventQueue;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionTemplateFactory;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.TransactionTemplateFactory;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractProvider implements ProviderWithServerSubsystem {

    /**
     * Static and reassigned by every constructor call, so with several providers it holds the
     * device locale read by the most recently constructed one.
     */
    public static Locale DefaultLocale;

    protected BaseAccessoryProcessor mAccessoryProcessor;
    protected ProviderMode mProviderMode;

    /**
     * Starts empty; getSupportedActions hands out this same EnumSet, so changes made through the
     * getter change what the provider reports.
     */
    protected EnumSet<TransactionAction> mSupportedActions = EnumSet.noneOf(TransactionAction.class);

    /**
     * Single dispatch point shared by all listener registrations and by
     * registerTransactionWithTemplate; created first in the constructor so it exists before any
     * listener can be added.
     */
    protected InternalEventQueue mInternalEventQueue;

    protected BaseTransactionProcessor mTransactionProcessor;

    protected BaseHistoryProcessor mTransactionQueryProcessor;

    /**
     * Wrapped with Collections.synchronizedSet, so single add/remove calls are thread-safe, but
     * anyone iterating the set returned by getAccessories must synchronize on it.
     */
    protected Set<Accessory> mAccessories = Collections.synchronizedSet(new HashSet<Accessory>());

    protected LocalizationToolbox mLocalizationToolbox;

    protected PlatformToolkit mPlatformToolkit;

    /**
     * Defaults to DefaultTransactionTemplateFactory; getTransactionTemplateFactory returns this
     * instance.
     */
    protected TransactionTemplateFactory mTransactionTemplateFactory = new DefaultTransactionTemplateFactory();

    public AbstractProvider(final PlatformToolkit platformToolkit,
                            final ProviderOptions providerOptions) {
        super();

        // A null platformToolkit fails here with a NullPointerException before any static helper
        // is touched.
        mInternalEventQueue = new InternalEventQueue(platformToolkit.getEventDispatcher());
        // Overwrites the static DefaultLocale shared by all instances.
        DefaultLocale = platformToolkit.getDeviceInformation().getLocale();
        // AssetsHandler and Log are initialised statically, so each new provider re-initialises
        // them with its own toolkit's loader and logger.
        AssetsHandler.init(platformToolkit.getAssetsLoader());
        Log.init(platformToolkit.getLogger(), platformToolkit.isDebugBuild());

        mLocalizationToolbox = platformToolkit.getLocalizationToolbox();
        mPlatformToolkit = platformToolkit;
    }

    /**
     * Set semantics: adding an accessory already present, by equals/hashCode, leaves the set
     * unchanged.
     */
    protected void addAccessory(Accessory accessory) {
        mAccessories.add(accessory);
    }

    @Override
    public void addAccessoryComponentListener(AccessoryComponentListener listener) {
        mInternalEventQueue.addAccessoryComponentListener(listener);
    }

    @Override
    public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
        // Null is rejected here with IllegalArgumentException before it can reach the queue.
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addAccessoryConnectionStateListener(listener);
    }

    @Override
    public void addAccessoryUpdateListener(AccessoryUpdateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addAccessoryUpdateListener(listener);
    }

    @Override
    public void addFetchReceiptForTransactionListener(FetchReceiptForTransactionListener listener) {
        mInternalEventQueue.addFetchReceiptForTransactionListener(listener);
    }

    @Override
    public void addProviderComponentListener(ProviderComponentListener listener) {
        mInternalEventQueue.addProviderComponentListener(listener);
    }

    @Override
    public void addQueryTransactionsListener(QueryTransactionsListener listener) {
        mInternalEventQueue.addQueryTransactionsListener(listener);
    }

    @Override
    public void addSendCustomerReceiptListener(SendCustomerReceiptListener listener) {
        // The queue names this registration addReceiptSendListener; it is the counterpart of
        // removeSendCustomerReceiptListener.
        mInternalEventQueue.addReceiptSendListener(listener);
    }

    @Override
    public void addTransactionListener(TransactionListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addTransactionListener(listener);
    }

    @Override
    public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addTransactionLookupWithSessionIdentifierListener(listener);
    }

    @Override
    public void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addTransactionLookupWithTransactionIdentifierListener(listener);
    }

    /**
     * Overloaded with the TransactionRefundListener variant below; both go to the queue's
     * addTransactionRefundListener, chosen by the argument's static type.
     */
    @Override
    public void addTransactionRefundListener(RefundTransactionListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addTransactionRefundListener(listener);
    }

    @Override
    public void addTransactionRefundListener(TransactionRefundListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addTransactionRefundListener(listener);
    }

    @Override
    public void addTransactionRegisterListener(TransactionRegisterListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }

        mInternalEventQueue.addTransactionRegisterListener(listener);
    }

    /**
     * Subclasses decide what happens when an accessory disconnects; this class has no default
     * behaviour.
     */
    public abstract void internalReactToAccessoryDisconnect(AbstractAccessory accessory);

    @Override
    public Set<Accessory> getAccessories() {
        // Returns the live synchronized set itself, so callers see later additions and removals.
        return mAccessories;
    }

    public BaseAccessoryProcessor getAccessoryProcessor() {
        return mAccessoryProcessor;
    }

    public LocalizationToolbox getLocalizationToolbox() {
        return mLocalizationToolbox;
    }

    public PlatformToolkit getPlatformToolkit() {
        return mPlatformToolkit;
    }

    @Override
    public ProviderMode getProviderMode() {
        return mProviderMode;
    }

    @Override
    public EnumSet<TransactionAction> getSupportedActions() {
        return mSupportedActions;
    }

    public BaseTransactionProcessor getTransactionProcessor() {
        return mTransactionProcessor;
    }

    @Override
    public TransactionTemplateFactory getTransactionTemplateFactory() {
        return mTransactionTemplateFactory;
    }

    @Override
    public void registerTransactionWithTemplate(TransactionTemplate template) {
        // A null template throws NullPointerException at getType(). Types other than CHARGE,
        // REFUND and UNKNOWN match no case, so they produce neither an event nor an exception.
        switch (template.getType()) {
            case CHARGE:
            case REFUND:
                // CHARGE and REFUND share one path; the template's type is carried into the
                // transaction, so a refund is built the same way as a charge.
                final DefaultTransaction transaction = new DefaultTransaction(template.getAmount(), template.getCurrency(), template.getType());
                transaction.setReferencedTransactionIdentifier(template.getReferencedTransactionIdentifier());
                transaction.setSubject(template.getSubject());
                transaction.setCustomIdentifier(template.getCustomIdentifier());
                // Creation time in epoch milliseconds, taken when the transaction is registered,
                // not when the template was built.
                transaction.setCreatedTimestamp(System.currentTimeMillis());
                // Each registration gets a fresh random UUID, so registering the same template
                // twice yields two distinct transactions.
                transaction.setIdentifier(Helper.createRandomUUID());
                // Success is reported only through the event queue; the method itself returns
                // nothing.
                mInternalEventQueue.onTransactionRegisterSuccess(transaction);
                break;
            case UNKNOWN:
                // UNKNOWN is treated as an internal inconsistency and thrown as a runtime
                // exception instead of being reported to listeners.
                throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Cannot handle this transaction type: " + template.getType());
        }
    }

    /**
     * Removing an accessory that is not present leaves the set unchanged.
     */
    protected void removeAccessory(Accessory accessory) {
        mAccessories.remove(accessory);
    }

    @Override
    public void removeAccessoryComponentListener(AccessoryComponentListener listener) {
        mInternalEventQueue.removeAccessoryComponentListener(listener);
    }

    @Override
    public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
        mInternalEventQueue.removeAccessoryConnectionStateListener(listener);
    }

    @Override
    public void removeAccessoryUpdateListener(AccessoryUpdateListener listener) {
        mInternalEventQueue.removeAccessoryUpdateListener(listener);
    }

    @Override
    public void removeFetchReceiptForTransactionListener(FetchReceiptForTransactionListener listener) {
        mInternalEventQueue.removeFetchReceiptForTransactionListener(listener);
    }

    @Override
    public void removeProviderComponentListener(ProviderComponentListener listener) {
        mInternalEventQueue.removeProviderComponentListener(listener);
    }

    @Override
    public void removeQueryTransactionsListener(QueryTransactionsListener listener) {
        mInternalEventQueue.removeQueryTransactionsListener(listener);
    }

    @Override
    public void removeSendCustomerReceiptListener(SendCustomerReceiptListener listener) {
        mInternalEventQueue.removeReceiptSendListener(listener);
    }

    @Override
    public void removeTransactionListener(TransactionListener listener) {
        mInternalEventQueue.removeTransactionListener(listener);
    }

    @Override
    public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        mInternalEventQueue.removeTransactionLookupWithSessionIdentifierListener(listener);
    }

    @Override
    public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        mInternalEventQueue.removeTransactionLookupWithTransactionIdentifierListener(listener);
    }

    @Override
    public void removeTransactionRefundListener(RefundTransactionListener listener) {
        mInternalEventQueue.removeTransactionRefundListener(listener);
    }

    @Override
    public void removeTransactionRefundListener(TransactionRefundListener listener) {
        mInternalEventQueue.removeTransactionRefundListener(listener);
    }

    @Override
    public void removeTransactionRegisterListener(TransactionRegisterListener listener) {
        mInternalEventQueue.removeTransactionRegisterListener(listener);
    }
}
