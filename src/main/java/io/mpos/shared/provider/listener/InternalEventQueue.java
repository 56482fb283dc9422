/*
 * Buffers and fans out SDK callbacks. Each callback arriving through the implemented listener
 * interfaces is wrapped in an internal event and posted to the EventDispatcher as a task. When the
 * task runs, the event goes to a snapshot of every listener of its kind, or waits in that kind's
 * FIFO queue if none exist. Adding a listener of that kind drains the queue back through fire, so
 * early events are not lost. Accessory and provider component events come from the Otto bus
 * instead, which this object joins and leaves with its component listeners; those events are never
 * queued.
 */
package io.mpos.shared.provider.listener;

import com.squareup.otto.Subscribe;

import io.mpos.internal.event.InternalEvent;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.FetchReceiptForTransactionListener;
import io.mpos.provider.listener.MposListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRefundListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryComponentEvent;
import io.mpos.shared.events.providercomponent.ProviderComponentEvent;
import io.mpos.shared.helper.Log;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementing these eleven listener interfaces lets an instance be handed wherever one of them is
 * expected. Every on* callback below follows one pattern: it builds exactly one event and calls
 * fire with the queue and listener set of the same kind. A mismatched pair would park or deliver
 * an event to the wrong audience, so keep them in step when adding a callback.
 */
public class InternalEventQueue implements AccessoryConnectionStateListener, AccessoryUpdateListener,
        FetchReceiptForTransactionListener, QueryTransactionsListener,
        RefundTransactionListener, SendCustomerReceiptListener, TransactionListener,
        TransactionLookupWithSessionIdentifierListener, TransactionLookupWithTransactionIdentifierListener,
        TransactionRefundListener, TransactionRegisterListener {
    private static final String TAG = "InternalEventQueueImpl";

    /**
     * Each set is wrapped by Collections.synchronizedSet, so single add, remove, size and copy
     * calls are atomic even from the remove methods, which take no object lock. Being HashSets,
     * adding the same listener twice keeps one entry, and it is called once per event.
     */
    private Set<AccessoryConnectionStateListener> mAccessoryConnectionStateListener =
            Collections.synchronizedSet(new HashSet<AccessoryConnectionStateListener>());
    private Set<AccessoryUpdateListener> mAccessoryUpdateListener =
            Collections.synchronizedSet(new HashSet<AccessoryUpdateListener>());
    private Set<TransactionListener> mTransactionListener =
            Collections.synchronizedSet(new HashSet<TransactionListener>());
    private Set<TransactionRegisterListener> mTransactionRegisterListener =
            Collections.synchronizedSet(new HashSet<TransactionRegisterListener>());

    private Set<TransactionLookupWithSessionIdentifierListener> mTransactionLookupWithSessionIdentifierListener =
            Collections.synchronizedSet(new HashSet<TransactionLookupWithSessionIdentifierListener>());
    private Set<TransactionLookupWithTransactionIdentifierListener> mTransactionLookupWithTransactionIdentifierListener =
            Collections.synchronizedSet(new HashSet<TransactionLookupWithTransactionIdentifierListener>());

    private Set<TransactionRefundListener> mTransactionRefundListener =
            Collections.synchronizedSet(new HashSet<TransactionRefundListener>());
    private Set<RefundTransactionListener> mRefundTransactionListener =
            Collections.synchronizedSet(new HashSet<RefundTransactionListener>());

    /**
     * These two component sets have no matching queue, and their sizes decide when registerOnBus
     * joins and unregisterFromBus leaves the Otto bus.
     */
    private Set<AccessoryComponentListener> mAccessoryComponentListeners =
            Collections.synchronizedSet(new HashSet<AccessoryComponentListener>());
    private Set<ProviderComponentListener> mProviderComponentListeners =
            Collections.synchronizedSet(new HashSet<ProviderComponentListener>());

    private Set<SendCustomerReceiptListener> mSendCustomerReceiptListeners =
            Collections.synchronizedSet(new HashSet<SendCustomerReceiptListener>());
    private Set<FetchReceiptForTransactionListener> mFetchReceiptForTransactionListeners =
            Collections.synchronizedSet(new HashSet<FetchReceiptForTransactionListener>());

    private Set<QueryTransactionsListener> mQueryTransactionsListeners =
            Collections.synchronizedSet(new HashSet<QueryTransactionsListener>());

    /**
     * One plain LinkedList per cached kind, holding events raised while that kind had no listener,
     * oldest at the head. The queues are not thread-safe themselves; in this class they are
     * changed only inside synchronized(this) in internalFire and inside the synchronized add
     * methods.
     */
    private Queue<AccessoryConnectionStateChangedInternalEvent> mAccessoryConnectionStateEvents = new LinkedList<>();
    private Queue<AccessoryUpdateStateChangedInternalEvent> mAccessoryUpdateEvents = new LinkedList<>();
    private Queue<TransactionInternalEvent> mTransactionEvents = new LinkedList<>();
    private Queue<TransactionRefundInternalEvent> mTransactionRefundEvents = new LinkedList<>();
    private Queue<RefundTransactionInternalEvent> mRefundTransactionEvents = new LinkedList<>();
    private Queue<TransactionRegisterInternalEvent> mTransactionRegisterEvents = new LinkedList<>();
    private Queue<TransactionLookupWithSessionIdentifierInternalEvent> mTransactionLookupWithSessionIdentifierEvents = new LinkedList<>();
    private Queue<TransactionLookupWithTransactionIdentifierInternalEvent> mTransactionLookupWithTransactionIdentifierEvents = new LinkedList<>();
    private Queue<SendCustomerReceiptInternalEvent> mSendCustomerReceiptEvents = new LinkedList<>();
    private Queue<FetchReceiptForTransactionInternalEvent> mFetchReceiptForTransactionEvents = new LinkedList<>();
    private Queue<QueryTransactionsInternalEvent> mQueryTransactionsEvents = new LinkedList<>();

    /**
     * Receives every Runnable built by fire, so internalFire runs wherever and whenever this
     * dispatcher executes it. It must be non-null before the first callback arrives, or fire
     * throws a NullPointerException.
     */
    private EventDispatcher mEventDispatcher = null;

    /**
     * Set to true by registerOnBus after it registers, and consumed by getAndSet in
     * unregisterFromBus, so each registration is followed by at most one unregister call.
     */
    AtomicBoolean registeredOnBus = new AtomicBoolean(false);

    public InternalEventQueue(EventDispatcher eventDispatcher) {
        this.mEventDispatcher = eventDispatcher;
    }

    /**
     * registerOnBus must run before the add: it only registers while both component sets are still
     * empty, so the first component listener of either kind joins the bus. With the lines swapped
     * the set would already be non-empty and registration would never happen. There is no queue
     * for this kind, so nothing is drained.
     */
    public synchronized void addAccessoryComponentListener(AccessoryComponentListener listener) {
        registerOnBus();
        this.mAccessoryComponentListeners.add(listener);
    }

    /**
     * After the add, every event parked while no listener existed is polled oldest first and
     * handed back to fire, each becoming its own dispatcher task. Example: connect success then
     * disconnect success arrive with no listener, so the queue holds both; adding L posts two
     * tasks in that order and empties the queue. Delivery happens when the tasks run, to every
     * listener registered then, so a listener added before they run also receives them. If all
     * listeners are gone by then, internalFire parks the event again.
     */
    public synchronized void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
        this.mAccessoryConnectionStateListener.add(listener);
        while (!this.mAccessoryConnectionStateEvents.isEmpty()) {
            fire(this.mAccessoryConnectionStateEvents.poll(),
                    this.mAccessoryConnectionStateEvents,
                    this.mAccessoryConnectionStateListener);
        }
    }

    /**
     * Same drain as the connection-state add, over the accessory update queue; events keep their
     * arrival order.
     */
    public synchronized void addAccessoryUpdateListener(AccessoryUpdateListener listener) {
        this.mAccessoryUpdateListener.add(listener);
        while (!this.mAccessoryUpdateEvents.isEmpty()) {
            fire(this.mAccessoryUpdateEvents.poll(),
                    this.mAccessoryUpdateEvents,
                    this.mAccessoryUpdateListener);
        }
    }

    /**
     * Parked fetch-receipt outcomes, success or failure, are replayed through fire once this
     * listener is in the set.
     */
    public synchronized void addFetchReceiptForTransactionListener(FetchReceiptForTransactionListener listener) {
        this.mFetchReceiptForTransactionListeners.add(listener);
        while (!this.mFetchReceiptForTransactionEvents.isEmpty()) {
            fire(this.mFetchReceiptForTransactionEvents.poll(),
                    this.mFetchReceiptForTransactionEvents,
                    this.mFetchReceiptForTransactionListeners);
        }
    }

    /**
     * Mirrors addAccessoryComponentListener: registerOnBus checks both component sets before this
     * add, so whichever component listener comes first joins the bus.
     */
    public synchronized void addProviderComponentListener(ProviderComponentListener listener) {
        registerOnBus();
        this.mProviderComponentListeners.add(listener);
    }

    /**
     * Drains parked query results; each event still carries the filter, remote flag, offset and
     * limit of its request.
     */
    public synchronized void addQueryTransactionsListener(QueryTransactionsListener listener) {
        this.mQueryTransactionsListeners.add(listener);
        while (!this.mQueryTransactionsEvents.isEmpty()) {
            fire(this.mQueryTransactionsEvents.poll(),
                    this.mQueryTransactionsEvents,
                    this.mQueryTransactionsListeners);
        }
    }

    /**
     * Despite the name, this serves SendCustomerReceiptListener and drains the
     * send-customer-receipt queue.
     */
    public synchronized void addReceiptSendListener(SendCustomerReceiptListener listener) {
        this.mSendCustomerReceiptListeners.add(listener);
        while (!this.mSendCustomerReceiptEvents.isEmpty()) {
            fire(this.mSendCustomerReceiptEvents.poll(),
                    this.mSendCustomerReceiptEvents,
                    this.mSendCustomerReceiptListeners);
        }
    }

    /**
     * Transaction events can pile up in order (action required, then approved, and so on);
     * draining preserves that order in the posted tasks.
     */
    public synchronized void addTransactionListener(TransactionListener listener) {
        this.mTransactionListener.add(listener);
        while (!this.mTransactionEvents.isEmpty()) {
            fire(this.mTransactionEvents.poll(),
                    this.mTransactionEvents,
                    this.mTransactionListener);
        }
    }

    /**
     * Drains lookups by session identifier, both found and failed ones.
     */
    public synchronized void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        this.mTransactionLookupWithSessionIdentifierListener.add(listener);
        while (!this.mTransactionLookupWithSessionIdentifierEvents.isEmpty()) {
            fire(this.mTransactionLookupWithSessionIdentifierEvents.poll(),
                    this.mTransactionLookupWithSessionIdentifierEvents,
                    this.mTransactionLookupWithSessionIdentifierListener);
        }
    }

    /**
     * Drains lookups by transaction identifier; kept apart from the session-identifier kind, so a
     * listener of one never sees the other's events.
     */
    public synchronized void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        this.mTransactionLookupWithTransactionIdentifierListener.add(listener);
        while (!this.mTransactionLookupWithTransactionIdentifierEvents.isEmpty()) {
            fire(this.mTransactionLookupWithTransactionIdentifierEvents.poll(),
                    this.mTransactionLookupWithTransactionIdentifierEvents,
                    this.mTransactionLookupWithTransactionIdentifierListener);
        }
    }


    /**
     * This overload and the next share a name but feed two separate sets and queues, chosen by the
     * argument's static type. An object implementing both interfaces makes the call ambiguous at
     * compile time unless it is cast to one of them.
     */
    public synchronized void addTransactionRefundListener(RefundTransactionListener listener) {
        this.mRefundTransactionListener.add(listener);
        while (!this.mRefundTransactionEvents.isEmpty()) {
            fire(this.mRefundTransactionEvents.poll(),
                    this.mRefundTransactionEvents,
                    this.mRefundTransactionListener);
        }
    }

    /**
     * TransactionRefundListener counterpart: drains the TransactionRefund queue, not the
     * RefundTransaction one.
     */
    public synchronized void addTransactionRefundListener(TransactionRefundListener listener) {
        this.mTransactionRefundListener.add(listener);
        while (!this.mTransactionRefundEvents.isEmpty()) {
            fire(this.mTransactionRefundEvents.poll(),
                    this.mTransactionRefundEvents,
                    this.mTransactionRefundListener);
        }
    }

    /**
     * Drains register outcomes, each holding either a transaction or an error.
     */
    public synchronized void addTransactionRegisterListener(TransactionRegisterListener listener) {
        this.mTransactionRegisterListener.add(listener);
        while (!this.mTransactionRegisterEvents.isEmpty()) {
            fire(this.mTransactionRegisterEvents.poll(),
                    this.mTransactionRegisterEvents,
                    this.mTransactionRegisterListener);
        }
    }


    /**
     * Only wraps the three arguments in a Runnable and posts it. No emptiness check or caching
     * happens here, so that test runs later on the dispatcher against the set as it is then. A
     * null cachedEvents marks a kind whose events are dropped rather than queued when nobody
     * listens. The add methods reuse this path, so a replayed event goes through the same test
     * again.
     */
    public <T extends InternalEvent, L extends MposListener> void fire(final T event,
                                                                         final Queue<T> cachedEvents,
                                                                         final Set<L> listeners) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                internalFire(event, cachedEvents, listeners);
            }
        };

        mEventDispatcher.fire(runnable);
    }

    /**
     * Sharing the object lock with the synchronized add methods closes a gap. If this check runs
     * first, the event is queued and the add's drain loop picks it up. If the add runs first, this
     * check sees its listener. An event can therefore not be queued just after a drain has passed
     * it by.
     */
    public <T extends InternalEvent, L extends MposListener> void internalFire(final T event,
                                                                             final Queue<T> cachedEvents,
                                                                             final Set<L> listeners) {

        // if we don't have any listeners
        //
        synchronized (this) {
            if (listeners.isEmpty()) {
                // but cached events are provided (and thus some type of event listeners)
                //
                if (cachedEvents != null) {
                    // Logs the event's class before parking it; the queue is unbounded, so events
                    // pile up for as long as no listener of this kind is added.
                    Log.t(TAG, "Caching event: " + event.getClass());
                    cachedEvents.add(event);
                }
                return;
            }
        }
        // Delivery runs outside the lock over an ArrayList copy of the set. A listener that adds
        // or removes listeners inside its callback causes no ConcurrentModificationException and
        // does not change who receives this event. Every listener gets the same event object,
        // which calls into it through dispatch.
        for (L l : new ArrayList<L>(listeners)) {
            Log.t(TAG, "Dispatching event: " + event.getClass() + " to: " + l.getClass());
            event.dispatch(l);
        }
    }

    /**
     * Cancel-connect outcomes use the disconnect form of the event, with false as the first
     * argument. They differ from a real disconnect only by the cancel flag, which must be set
     * before fire because the event is delivered later from the dispatcher task.
     */
    @Override
    public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
        AccessoryConnectionStateChangedInternalEvent event =
                new AccessoryConnectionStateChangedInternalEvent(false, accessory, error);
        event.setCancelConnect(true);
        fire(event,
                this.mAccessoryConnectionStateEvents,
                this.mAccessoryConnectionStateListener);
    }

    /**
     * Same as the failure case without an error: false plus cancel flag marks a successful cancel
     * of a pending connect.
     */
    @Override
    public void onAccessoryCancelConnectSuccess(Accessory accessory) {
        AccessoryConnectionStateChangedInternalEvent event =
                new AccessoryConnectionStateChangedInternalEvent(false, accessory);
        event.setCancelConnect(true);
        fire(event,
                this.mAccessoryConnectionStateEvents,
                this.mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
        // A failed update check still carries a requirement, a new
        // DefaultAccessoryUpdateRequirement built with two null arguments, next to the error. This
        // path never hands a null requirement to the event.
        fire(new AccessoryUpdateStateChangedInternalEvent(new DefaultAccessoryUpdateRequirement(null, null),
                        accessory,
                        error),
                this.mAccessoryUpdateEvents,
                this.mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement requirement) {
        // On success the requirement from the caller goes in unchanged, with no error.
        fire(new AccessoryUpdateStateChangedInternalEvent(requirement, accessory),
                this.mAccessoryUpdateEvents,
                this.mAccessoryUpdateListener);
    }

    /**
     * Otto calls this for each posted AccessoryComponentEvent while this object is registered. The
     * null queue means an event arriving while the set is empty is dropped, never replayed to a
     * later listener.
     */
    @Subscribe
    public void onAccessoryComponentEvent(AccessoryComponentEvent event) {
        fire(event, null, this.mAccessoryComponentListeners);
    }

    @Override
    public void onAccessoryConnectFailure(MposError error) {
        // Connect outcomes pass true as the first argument. A failed connect has no accessory, so
        // only the flag and the error are given.
        fire(new AccessoryConnectionStateChangedInternalEvent(true, error),
                this.mAccessoryConnectionStateEvents,
                this.mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryConnectSuccess(Accessory accessory) {
        // Successful connect: true with the connected accessory and no error.
        fire(new AccessoryConnectionStateChangedInternalEvent(true, accessory),
                this.mAccessoryConnectionStateEvents,
                this.mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) {
        // Disconnect outcomes pass false, with the cancel flag left unset, which separates them
        // from the cancel-connect events above.
        fire(new AccessoryConnectionStateChangedInternalEvent(false, accessory, error),
                this.mAccessoryConnectionStateEvents,
                this.mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryDisconnectSuccess(Accessory accessory) {
        fire(new AccessoryConnectionStateChangedInternalEvent(false, accessory),
                this.mAccessoryConnectionStateEvents,
                this.mAccessoryConnectionStateListener);
    }

    @Override
    public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
        // Update results use constructors without a requirement, unlike the check-update
        // callbacks, which go to the same queue and set.
        fire(new AccessoryUpdateStateChangedInternalEvent(accessory, error),
                this.mAccessoryUpdateEvents,
                this.mAccessoryUpdateListener);
    }

    @Override
    public void onAccessoryUpdateSuccess(Accessory accessory) {
        fire(new AccessoryUpdateStateChangedInternalEvent(accessory),
                this.mAccessoryUpdateEvents,
                this.mAccessoryUpdateListener);
    }

    @Override
    public void onCustomerReceiptSendFailure(String session, MposError error) {
        // Success and failure share one constructor; success passes a null error, so listeners
        // tell them apart by the error.
        fire(new SendCustomerReceiptInternalEvent(session, error),
                this.mSendCustomerReceiptEvents,
                this.mSendCustomerReceiptListeners);
    }

    @Override
    public void onCustomerReceiptSendSuccess(String session) {
        fire(new SendCustomerReceiptInternalEvent(session, null),
                this.mSendCustomerReceiptEvents,
                this.mSendCustomerReceiptListeners);
    }

    @Override
    public void onFetchReceiptForTransactionFailure(ReceiptType receiptType, String transactionIdentifier, MposError error) {
        // The receipt type and transaction identifier are kept in both outcomes, with either the
        // error or the fetched receipt.
        fire(new FetchReceiptForTransactionInternalEvent(receiptType, transactionIdentifier, error),
                this.mFetchReceiptForTransactionEvents,
                this.mFetchReceiptForTransactionListeners);
    }

    @Override
    public void onFetchReceiptForTransactionSuccess(ReceiptType receiptType, String transactionIdentifier, Receipt receipt) {
        fire(new FetchReceiptForTransactionInternalEvent(receiptType, transactionIdentifier, receipt),
                this.mFetchReceiptForTransactionEvents,
                this.mFetchReceiptForTransactionListeners);
    }

    /**
     * Same handling as the accessory component subscription: provider component events are
     * dropped, not cached, when no listener exists.
     */
    @Subscribe
    public void onProviderComponentEvent(ProviderComponentEvent event) {
        fire(event, null, this.mProviderComponentListeners);
    }

    @Override
    public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean fetchRemoteTransactions, int offset, int limit, MposError error) {
        // The request's filter, remote flag, offset and limit are echoed in the event next to the
        // error, so a listener can match the failure to its query.
        fire(new QueryTransactionsInternalEvent(filterParameters,
                        fetchRemoteTransactions,
                        offset,
                        limit,
                        error),
                this.mQueryTransactionsEvents,
                this.mQueryTransactionsListeners);
    }

    @Override
    public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean fetchRemoteTransactions, int offset, int limit, List<Transaction> transactions) {
        // Same echoed parameters, this time with the list of transactions found.
        fire(new QueryTransactionsInternalEvent(filterParameters,
                        fetchRemoteTransactions,
                        offset,
                        limit,
                        transactions),
                this.mQueryTransactionsEvents,
                this.mQueryTransactionsListeners);
    }

    @Override
    public void onRefundTransactionApproved(Transaction transaction) {
        // RefundTransaction events carry a state from their own enum; approved and declined differ
        // only by that state.
        fire(new RefundTransactionInternalEvent(RefundTransactionInternalEvent.TransactionState.APPROVED,
                        transaction),
                this.mRefundTransactionEvents,
                this.mRefundTransactionListener);
    }

    @Override
    public void onRefundTransactionDeclined(Transaction transaction) {
        fire(new RefundTransactionInternalEvent(RefundTransactionInternalEvent.TransactionState.DECLINED,
                        transaction),
                this.mRefundTransactionEvents,
                this.mRefundTransactionListener);
    }

    @Override
    public void onRefundTransactionFailure(TransactionParameters transactionTemplate, MposError error, Transaction transaction) {
        // A refund failure carries the parameters, the error and the transaction, with no state
        // argument.
        fire(new RefundTransactionInternalEvent(transactionTemplate,
                        error,
                        transaction),
                this.mRefundTransactionEvents,
                this.mRefundTransactionListener);
    }

    @Override
    public void onTransactionAbortFailure(Transaction transaction, MposError error) {
        // Abort success and abort failure both use the ABORT state; only the error tells them
        // apart. ABORTED, used below, is a separate state for a transaction that ended as aborted.
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT, transaction, error),
                this.mTransactionEvents,
                this.mTransactionListener);
    }

    @Override
    public void onTransactionAbortSuccess(Transaction transaction) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT, transaction),
                this.mTransactionEvents,
                this.mTransactionListener);
    }

    @Override
    public void onTransactionAborted(Transaction transaction) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORTED, transaction),
                this.mTransactionEvents,
                this.mTransactionListener);
    }

    @Override
    public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport support) {
        // Action-required events also carry the requested action and its support object so the
        // listener can answer it.
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ACTION_REQUIRED,
                        transaction,
                        action,
                        support),
                this.mTransactionEvents,
                this.mTransactionListener);
    }

    @Override
    public void onTransactionApproved(Transaction transaction) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.APPROVED, transaction),
                this.mTransactionEvents,
                this.mTransactionListener);
    }

    @Override
    public void onTransactionDeclined(Transaction transaction) {
        fire(new TransactionInternalEvent(TransactionInternalEvent.TransactionState.DECLINED, transaction),
                this.mTransactionEvents,
                this.mTransactionListener);
    }

    @Override
    public void onTransactionFailure(Transaction transaction, MposError error) {
        // Unlike the other transaction callbacks, failure uses a constructor without a state,
        // taking only the transaction and the error.
        fire(new TransactionInternalEvent(transaction, error),
                this.mTransactionEvents,
                this.mTransactionListener);
    }

    @Override
    public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError error) {
        // Failure passes an explicit null transaction before the error, while success below uses a
        // two-argument constructor.
        fire(new TransactionLookupWithSessionIdentifierInternalEvent(sessionIdentifier, null, error),
                this.mTransactionLookupWithSessionIdentifierEvents,
                this.mTransactionLookupWithSessionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction) {
        fire(new TransactionLookupWithSessionIdentifierInternalEvent(sessionIdentifier, transaction),
                this.mTransactionLookupWithSessionIdentifierEvents,
                this.mTransactionLookupWithSessionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithTransactionIdentifierFailure(String transactionIdentifier, MposError error) {
        // Same pattern as the session-identifier lookup: null transaction plus error on failure.
        fire(new TransactionLookupWithTransactionIdentifierInternalEvent(transactionIdentifier, null, error),
                this.mTransactionLookupWithTransactionIdentifierEvents,
                this.mTransactionLookupWithTransactionIdentifierListener);
    }

    @Override
    public void onTransactionLookupWithTransactionIdentifierSuccess(String transactionIdentifier, Transaction transaction) {
        fire(new TransactionLookupWithTransactionIdentifierInternalEvent(transactionIdentifier, transaction),
                this.mTransactionLookupWithTransactionIdentifierEvents,
                this.mTransactionLookupWithTransactionIdentifierListener);
    }

    @Override
    public void onTransactionRefundApproved(Transaction transaction) {
        // TransactionRefund events use TransactionRefundInternalEvent's own state enum, separate
        // from the RefundTransaction kind above.
        fire(new TransactionRefundInternalEvent(TransactionRefundInternalEvent.TransactionState.APPROVED,
                        transaction),
                this.mTransactionRefundEvents,
                this.mTransactionRefundListener);
    }

    @Override
    public void onTransactionRefundDeclined(Transaction transaction) {
        fire(new TransactionRefundInternalEvent(TransactionRefundInternalEvent.TransactionState.DECLINED,
                        transaction),
                this.mTransactionRefundEvents,
                this.mTransactionRefundListener);
    }

    @Override
    public void onTransactionRefundFailure(TransactionTemplate transactionTemplate, MposError error, Transaction transaction) {
        // This failure takes a TransactionTemplate, where the RefundTransaction failure takes
        // TransactionParameters.
        fire(new TransactionRefundInternalEvent(transactionTemplate, error, transaction),
                this.mTransactionRefundEvents,
                this.mTransactionRefundListener);
    }

    @Override
    public void onTransactionRegisterFailure(MposError error) {
        // Register outcomes hold either an error or a transaction, chosen by constructor.
        fire(new TransactionRegisterInternalEvent(error),
                this.mTransactionRegisterEvents,
                this.mTransactionRegisterListener);
    }

    @Override
    public void onTransactionRegisterSuccess(Transaction transaction) {
        fire(new TransactionRegisterInternalEvent(transaction),
                this.mTransactionRegisterEvents,
                this.mTransactionRegisterListener);
    }

    /**
     * Registers this object with the shared Otto bus only while both component sets are empty, so
     * it must be called before a component listener is added. The flag is set after register
     * returns, so an exception in register leaves it false.
     */
    void registerOnBus() {
        if (this.mAccessoryComponentListeners.size() == 0 &&
                this.mProviderComponentListeners.size() == 0) {
            BusProvider.getInstance().register(this);
            registeredOnBus.set(true);
        }
    }

    /**
     * The remove must come first so that unregisterFromBus sees the sizes after the removal.
     * Removing a listener that was never added still runs the unregister check. If both sets are
     * empty at that point, the bus is left only if this object is registered there.
     */
    public synchronized void removeAccessoryComponentListener(AccessoryComponentListener listener) {
        this.mAccessoryComponentListeners.remove(listener);

        unregisterFromBus();
    }

    /**
     * Removal leaves the queue as it is. Once the set is empty, later events of this kind are
     * parked again until the next add, as are tasks already posted but not yet run.
     */
    public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
        this.mAccessoryConnectionStateListener.remove(listener);
    }

    public void removeAccessoryUpdateListener(AccessoryUpdateListener listener) {
        this.mAccessoryUpdateListener.remove(listener);
    }

    public void removeFetchReceiptForTransactionListener(FetchReceiptForTransactionListener listener) {
        this.mFetchReceiptForTransactionListeners.remove(listener);
    }

    /**
     * Like the accessory component removal: remove first, then unregisterFromBus, which leaves the
     * bus only when both component sets are empty.
     */
    public synchronized void removeProviderComponentListener(ProviderComponentListener listener) {
        this.mProviderComponentListeners.remove(listener);

        unregisterFromBus();
    }

    public void removeQueryTransactionsListener(QueryTransactionsListener listener) {
        this.mQueryTransactionsListeners.remove(listener);
    }

    public void removeReceiptSendListener(SendCustomerReceiptListener listener) {
        this.mSendCustomerReceiptListeners.remove(listener);
    }

    public void removeTransactionListener(TransactionListener listener) {
        this.mTransactionListener.remove(listener);
    }

    public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        this.mTransactionLookupWithSessionIdentifierListener.remove(listener);
    }

    public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        this.mTransactionLookupWithTransactionIdentifierListener.remove(listener);
    }


    /**
     * Overload on RefundTransactionListener; the static argument type picks which set is changed.
     */
    public void removeTransactionRefundListener(RefundTransactionListener listener) {
        this.mRefundTransactionListener.remove(listener);
    }

    public void removeTransactionRefundListener(TransactionRefundListener listener) {
        this.mTransactionRefundListener.remove(listener);
    }

    public void removeTransactionRegisterListener(TransactionRegisterListener listener) {
        this.mTransactionRegisterListener.remove(listener);
    }

    /**
     * The flag test comes last in the && chain, so getAndSet only clears the flag when both sets
     * are empty. Example: one accessory and one provider listener. Removing the accessory one
     * leaves a size of one, the condition fails and the flag stays true. Removing the provider one
     * makes both sizes zero; getAndSet returns true and clears the flag, and unregister runs once.
     * A further removal finds the flag false and skips unregister.
     */
    void unregisterFromBus() {
        if (this.mAccessoryComponentListeners.size() == 0 &&
                this.mProviderComponentListeners.size() == 0 &&
                registeredOnBus.getAndSet(false)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
