/*
 * Keeps the provider's shared bookkeeping in plain collections guarded by the instance lock: which
 * accessories are connected, which workflows are attached to each accessory, and one transaction
 * per accessory. attachTransaction overwrites without checking, so canTransaction's guard only
 * holds if it is called first. updateWhitelist replaces the whitelist as a whole, and lookups
 * search it by serial number. The whitelist cache and the processing options container are held
 * here alongside.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.processing.options.ProcessingOptionsContainer;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.workflow.AbstractWorkflow;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks what the provider works with: connected accessories, the workflows and transactions running on them, the whitelist and the processing options.
 */
public class ResourceHandler {

    /**
     * Membership in this set is one of the conditions canTransaction checks before a transaction
     * may start.
     */
    private final Set<Accessory> mConnectedAccessories = new HashSet<>();
    /**
     * Maps each accessory to its running workflows; a key exists only while its set is non-empty,
     * and isAccessoryInWorkflow relies on that.
     */
    private final Map<Accessory, Set<AbstractWorkflow>> mWorkflows = new HashMap<>();
    /**
     * One transaction per accessory, since a map key holds a single value.
     */
    private final Map<Accessory, Transaction> mTransactions = new HashMap<>();
    private final WhitelistCache mWhitelistCache = new WhitelistCache();
    /**
     * Not final: updateWhitelist swaps in a whole new set, which may be null; the lookup below
     * tolerates a null set.
     */
    private Set<WhitelistAccessory> mWhitelist = new HashSet<>();
    private ProcessingOptionsContainer mProcessingOptionsContainer;

    /**
     * The provider argument is not stored.
     */
    public ResourceHandler(DefaultProvider provider) {
    }

    public synchronized void addConnectedAccessory(AbstractAccessory accessory) {
        mConnectedAccessories.add(accessory);
    }

    public synchronized void removeConnectedAccessory(Accessory accessory) {
        mConnectedAccessories.remove(accessory);
    }

    public synchronized void attachWorkflow(AbstractWorkflow workflow, Accessory accessory) {
        Set<AbstractWorkflow> workflows = mWorkflows.get(accessory);
        // Creates the set lazily on the first workflow for an accessory; adding the same workflow
        // twice has no effect, because it is a set.
        if (workflows == null) {
            workflows = new HashSet<>();
            mWorkflows.put(accessory, workflows);
        }
        workflows.add(workflow);
    }

    public synchronized void detachWorkflow(AbstractWorkflow workflow, Accessory accessory) {
        Set<AbstractWorkflow> workflows = mWorkflows.get(accessory);
        if (workflows != null) {
            workflows.remove(workflow);
            // Removing the emptied set keeps isAccessoryInWorkflow true only while at least one
            // workflow is attached.
            if (workflows.isEmpty()) {
                mWorkflows.remove(accessory);
            }
        }
    }

    public synchronized boolean isAccessoryInWorkflow(Accessory accessory) {
        return mWorkflows.containsKey(accessory);
    }

    /**
     * A transaction may start on a connected accessory that runs no other transaction.
     */
    public synchronized boolean canTransaction(Transaction transaction, Accessory accessory) {
        // Example: a connected accessory that already holds a transaction gives false; a null
        // transaction gives false as well.
        return transaction != null && mConnectedAccessories.contains(accessory) && !mTransactions.containsKey(accessory);
    }

    public synchronized void attachTransaction(Transaction transaction, Accessory accessory) {
        // Replaces any transaction already attached to the accessory and does not check that the
        // accessory is connected.
        mTransactions.put(accessory, transaction);
    }

    public synchronized void detachTransaction(DefaultTransaction transaction, AbstractPaymentAccessory accessory) {
        // Removes the entry only if the given transaction is the one attached, so a stale detach
        // cannot clear a newer transaction; transaction must not be null, because equals is called
        // on it.
        if (accessory != null && transaction.equals(mTransactions.get(accessory))) {
            mTransactions.remove(accessory);
        }
    }

    public synchronized boolean isAccessoryUsedForTransaction(Accessory accessory) {
        return mTransactions.containsKey(accessory);
    }

    public synchronized boolean isAnyTransactionOngoing() {
        return !mTransactions.isEmpty();
    }

    public synchronized Transaction getTransactionRunningOnAccessory(AbstractAccessory accessory) {
        return mTransactions.get(accessory);
    }

    public synchronized void updateWhitelist(Set<WhitelistAccessory> whitelist) {
        mWhitelist = whitelist;
    }

    /**
     * @throws MposRuntimeException ACCESSORY_NOT_WHITELISTED when no whitelist entry has the serial number of the accessory
     */
    public synchronized WhitelistAccessory getWhitelistAccessoryForAccessory(Accessory accessory) {
        // A missing details object or serial number leads straight to the exception below.
        String serialNumber = accessory.getAccessoryDetails() == null ? null : accessory.getAccessoryDetails().getSerialNumber();
        if (mWhitelist != null && serialNumber != null) {
            // Linear scan; if several entries share a serial number, the set's iteration order
            // decides which one is returned.
            for (WhitelistAccessory whitelistAccessory : mWhitelist) {
                if (serialNumber.equals(whitelistAccessory.getSerialNumber())) {
                    return whitelistAccessory;
                }
            }
        }
        throw new MposRuntimeException(ErrorType.ACCESSORY_NOT_WHITELISTED, "no whitelist entry for accessory " + serialNumber);
    }

    /**
     * Not synchronized; the field is final, so reading the reference needs no lock.
     */
    public WhitelistCache getWhitelistCache() {
        return mWhitelistCache;
    }

    public synchronized void setProcessingOptionsContainer(ProcessingOptionsContainer processingOptionsContainer) {
        mProcessingOptionsContainer = processingOptionsContainer;
    }
}
