/*
 * Models one payment transaction as a mutable record: amount, currency, type, status, identifiers
 * and attached detail objects, plus the runtime links (accessory, provider, workflow listener and
 * interaction) used while it is processed. The constructor fills defaults, so most detail objects
 * are non-null from the start. mergeWithTransaction folds a second Transaction's non-null values
 * into this one, merging nested detail objects in place rather than replacing them.
 * propagateStateChange stores a new state and then posts an event on the shared bus. Equality and
 * hashing depend only on the identifier, which stays null until it is set or merged in.
 */
package io.mpos.shared.transactions;

import io.mpos.receipts.model.DefaultClearingDetails;
import io.mpos.receipts.model.LegacyEmvDetails;
import io.mpos.workflow.WorkflowStateListener;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.LocationInformation;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.List;

public class DefaultTransaction implements Transaction {

    private final static String TAG = "Transaction";
    /**
     * isCustomerIdentificationRequired compares the first authorisation response code found in the
     * ARPC data against this value, after both are converted to hex strings.
     */
    private static final byte[] HONOR_WITH_IDENTIFICATION_CODE = EnDecodeHelper.toHex("30:38");
    private BigDecimal mAmount;
    private Currency mCurrency;
    private String mSubject;
    private String mStatementDescriptor;
    private TransactionType mType;
    /**
     * Kept apart from mType: mergeWithTransaction never touches it, so a value set here survives
     * merging.
     */
    private TransactionType mInternalTypeOverride;
    private PaymentDetails mPaymentDetails;
    private TransactionStatus mStatus;
    /**
     * getError derives a fallback error from the developer description held in these status
     * details.
     */
    private DefaultTransactionStatusDetails mStateDetails;
    private String mSessionIdentifier;
    private String mIdentifier;
    private String mGroupIdentifier;
    private String mCustomIdentifier;
    private String mReferencedTransactionIdentifier;
    private long mCreatedTimestamp;
    private TransactionDetails mDetails;
    private LegacyEmvDetails mReceiptDetails;
    private ProcessingDetails mProcessingDetails;
    private ClearingDetails mClearingDetails;
    private RefundDetails mRefundDetails;

    /**
     * Linked prior transaction; a merge replaces it only when the override carries one.
     */
    private DefaultTransaction mPreviousTransaction;

    private MposError mError;
    private String mSdkUniqueIdentifier;
    private LocationInformation mLocationInformation;
    /**
     * canBeAborted reports true only while this listener is set and active, and that value travels
     * with every state-change event.
     */
    private WorkflowStateListener mWorkflowAbort;
    private WorkflowInteraction mWorkflowInteraction;
    private AbstractPaymentAccessory mAccessory;
    private Provider mProvider;
    private Receipt mMerchantReceipt;
    private Receipt mCustomerReceipt;

    private TransactionState mState;

    private TransactionFlags mFlags;

    /**
     * Identifier, custom identifier and statement descriptor start null and the timestamp starts
     * at 0, as do the state, clearing details, location and receipts, which are not assigned here.
     * Payment details start as an empty UNKNOWN-scheme object so that mergeWithTransaction has
     * something to merge into. Each instance gets a fresh random UUID as its SDK unique
     * identifier, which no setter or merge replaces.
     */
    public DefaultTransaction(final BigDecimal amount, final Currency currency, TransactionType type) {
        mAmount = amount;
        mCurrency = currency;
        mStatus = TransactionStatus.INITIALIZED;
        mStateDetails = new DefaultTransactionStatusDetails();
        mType = type;
        mInternalTypeOverride = TransactionType.UNKNOWN;
        mIdentifier = null;
        mCustomIdentifier = null;
        mStatementDescriptor = null;
        mCreatedTimestamp = 0;
        mDetails = new DefaultTransactionDetails();
        mReceiptDetails = new DefaultReceiptDetails();
        mProcessingDetails = new DefaultProcessingDetails();
        mPaymentDetails = new DefaultPaymentDetailsFactory().createPaymentDetails(PaymentDetailsScheme.UNKNOWN);
        mRefundDetails = new DefaultRefundDetails();
        mError = null;
        mSdkUniqueIdentifier = Helper.createRandomUUID();
        mFlags = new TransactionFlags();
    }

    @Override
    public boolean canBeAborted() {
        // The null check comes first because no listener is attached until setWorkflowAbort is
        // called.
        return getWorkflowAbort() != null && getWorkflowAbort().isActive();
    }

    /**
     * Compares identifiers only, and ignores every other field including amount. Two transactions
     * whose identifiers are both null are equal, so all transactions without an identifier match
     * each other. In the same-instance case the result simply stays true.
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this == o) {
        } else if (!(o instanceof DefaultTransaction)) {
            result = false;
        } else {
            final DefaultTransaction that = (DefaultTransaction) o;
            if (mIdentifier != null ? !mIdentifier.equals(that.mIdentifier) : that.mIdentifier != null) {
                result = false;
            }
        }
        return result;
    }

    public AbstractPaymentAccessory getAccessory() {
        return mAccessory;
    }

    @Override
    public BigDecimal getAmount() {
        return mAmount;
    }

    @Override
    public ClearingDetails getClearingDetails() {
        return mClearingDetails;
    }

    @Override
    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    @Override
    public Receipt getCustomerReceipt() {
        return mCustomerReceipt;
    }

    @Override
    public TransactionDetails getDetails() {
        return mDetails;
    }

    /**
     * When no error was set, this builds a TRANSACTION_ERROR from the status details' developer
     * description and caches it. Later changes to the status details are therefore not reflected
     * until setError replaces the cached error. The result is null only when both the error and
     * the status details are null.
     */
    @Override
    public MposError getError() {
        if (mError == null && mStateDetails != null) {
            mError = new DefaultMposError(ErrorType.TRANSACTION_ERROR, mStateDetails.getDeveloperDescription());
        }
        return mError;
    }

    public TransactionFlags getFlags() {
        return mFlags;
    }

    @Override
    public String getGroupIdentifier() {
        return mGroupIdentifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    public TransactionType getInternalTypeOverride() {
        return mInternalTypeOverride;
    }

    @Override
    public LocationInformation getLocationInformation() {
        return mLocationInformation;
    }

    @Override
    public Receipt getMerchantReceipt() {
        return mMerchantReceipt;
    }

    @Override
    public PaymentDetails getPaymentDetails() {
        return mPaymentDetails;
    }

    public DefaultTransaction getPreviousTransaction() {
        return mPreviousTransaction;
    }

    @Override
    public ProcessingDetails getProcessingDetails() {
        return mProcessingDetails;
    }

    public Provider getProvider() {
        return mProvider;
    }

    public LegacyEmvDetails getReceiptDetails() {
        return mReceiptDetails;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return mReferencedTransactionIdentifier;
    }

    @Override
    public RefundDetails getRefundDetails() {
        return mRefundDetails;
    }

    @Override
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    @Override
    public TransactionState getState() {
        return mState;
    }

    @Override
    public String getStatementDescriptor() {
        return mStatementDescriptor;
    }

    @Override
    public TransactionStatus getStatus() {
        return mStatus;
    }

    @Override
    public DefaultTransactionStatusDetails getStatusDetails() {
        return mStateDetails;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public TransactionType getType() {
        return mType;
    }

    public WorkflowStateListener getWorkflowAbort() {
        return mWorkflowAbort;
    }

    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    /**
     * Consistent with equals: a null identifier hashes to 0. setIdentifier and
     * mergeWithTransaction can change the identifier, which changes this hash, so a transaction
     * already held in a hash-based collection would then sit in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return mIdentifier != null ? mIdentifier.hashCode() : 0;
    }

    /**
     * True only for a chip (ICC) Mastercard payment whose first primitive ARPC TLV with the
     * authorisation response code tag holds HONOR_WITH_IDENTIFICATION_CODE. Any other source or
     * scheme returns false without reading the ARPC data.
     */
    public boolean isCustomerIdentificationRequired() {
        boolean result;
        if (getPaymentDetails().getSource() != PaymentDetailsSource.ICC) {
            Log.t(TAG, "no identification required, not a ICC transaction");
            result = false;
        } else if (getPaymentDetails().getScheme() != PaymentDetailsScheme.MASTERCARD) {
            Log.t(TAG, "no identification required, not mastercard");
            result = false;
        } else {
            // The cast requires the payment details to be a DefaultPaymentDetails; any other
            // implementation throws ClassCastException here.
            List<TlvObject> arpcList = new PaymentDetailsIccWrapper((DefaultPaymentDetails)getPaymentDetails()).getDataArpc();
            // Starts false, so an empty ARPC list, or one without the response code tag, means no
            // identification is required.
            result = false;
            for (TlvObject arpcItem : arpcList) {
                // Constructed TLVs, and primitive TLVs with other tags, are skipped and the loop
                // goes on.
                if (arpcItem instanceof  PrimitiveTlv) {
                    final PrimitiveTlv arpcTlv = (PrimitiveTlv) arpcItem;
                    if (arpcTlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
                        final byte[] actualArc = TagAuthorisationResponseCode.wrap(arpcTlv).getValue();
                        Log.t(TAG, "comparing: actualArc="+ EnDecodeHelper.fromHex(actualArc) + " with honorArc="+EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE));
                        // Both sides are compared as hex strings, so equal byte content matches
                        // regardless of array identity.
                        if(EnDecodeHelper.fromHex(actualArc).equals(EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE))) {
                            result = true;
                            Log.t(TAG, "identification required");
                        }
                        // only the first Arpc is interesting, break here
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies each non-null value of override into this transaction, while absent values keep the
     * current ones; the merge is one-way and can be repeated. The session identifier, error,
     * state, flags, details, internal type override, accessory, provider, workflow links and SDK
     * unique identifier are never touched. The casts below require override to be a
     * DefaultTransaction.
     */
    public void mergeWithTransaction(final Transaction override) {
        if (override.getIdentifier() != null) mIdentifier = override.getIdentifier();
        // A zero amount counts as absent: an override of 0.00 leaves an existing 10.00 in place,
        // while 12.50 replaces it. compareTo treats 0 and 0.00 alike regardless of scale.
        if (override.getAmount() != null && override.getAmount().compareTo(BigDecimal.ZERO) != 0) {
            mAmount = override.getAmount();
        }
        if (override.getGroupIdentifier() != null) mGroupIdentifier = override.getGroupIdentifier();
        if (override.getReferencedTransactionIdentifier() != null) mReferencedTransactionIdentifier = override.getReferencedTransactionIdentifier();
        if (override.getCurrency() != null) mCurrency = override.getCurrency();
        // The timestamp is taken only when positive, because 0 is the unset default from the
        // constructor.
        if (override.getCreatedTimestamp() > 0) mCreatedTimestamp = override.getCreatedTimestamp();
        if (override.getStatus() != null) mStatus = override.getStatus();
        if (override.getType() != null) mType = override.getType();
        if (override.getCustomIdentifier() != null) mCustomIdentifier = override.getCustomIdentifier();
        if (override.getSubject() != null) mSubject = override.getSubject();
        if (override.getStatementDescriptor() != null) mStatementDescriptor = override.getStatementDescriptor();
        // Merged into the existing object rather than replaced, so mPaymentDetails must be
        // non-null here, as the constructor provides.
        if (override.getPaymentDetails() != null) mPaymentDetails.mergeWithPaymentDetails(override.getPaymentDetails());
        // Adopted by reference when none is set; otherwise the existing object is merged, which
        // requires it to be a DefaultLocationInformation.
        if (override.getLocationInformation() != null) {
            if (mLocationInformation == null) {
                mLocationInformation = override.getLocationInformation();
            } else {
                ((DefaultLocationInformation)mLocationInformation).mergeWithLocationInformation(override.getLocationInformation());
            }
        }
        // The second argument tells the processing-details merge whether this transaction already
        // has a session identifier.
        if (override.getProcessingDetails() != null) {
            ((DefaultProcessingDetails)mProcessingDetails).mergeWithProcessingDetails(override.getProcessingDetails(), mSessionIdentifier != null);
        }
        // Same adopt-or-merge rule as location: override's clearing values are copied into the
        // existing DefaultClearingDetails.
        if (override.getClearingDetails() != null) {
            if (mClearingDetails == null) {
                mClearingDetails = override.getClearingDetails();
            } else {
                ((DefaultClearingDetails) mClearingDetails).copyFrom(override.getClearingDetails());
            }
        }
        if (((DefaultTransaction) override).getReceiptDetails() != null) ((DefaultReceiptDetails) mReceiptDetails).mergeWithReceiptDetails(((DefaultTransaction) override).getReceiptDetails());
        // Merged in place, so the object that callers got from getStatusDetails stays the same
        // instance.
        if (override.getStatusDetails() != null) {
            mStateDetails.mergeWithStateDetails(override.getStatusDetails());
        }
        if (override.getRefundDetails() != null) {
            ((DefaultRefundDetails)mRefundDetails).mergeWithRefundDetails(override.getRefundDetails());
        }
        if (((DefaultTransaction) override).getPreviousTransaction() != null) {
            mPreviousTransaction = ((DefaultTransaction) override).getPreviousTransaction();
        }

        // Receipts are replaced, not merged.
        if (override.getMerchantReceipt() != null) {
            mMerchantReceipt = override.getMerchantReceipt();
        }
        if (override.getCustomerReceipt() != null) {
            mCustomerReceipt = override.getCustomerReceipt();
        }
    }

    /**
     * The state is stored before posting, so subscribers reading getState from the event's
     * transaction see the new value. canBeAborted is evaluated at post time and its result travels
     * with the event.
     */
    public void propagateStateChange(TransactionState state) {
        setState(state);
        BusProvider.getInstance().post(new TransactionStateChangedBusEvent(this, state, canBeAborted()));
    }

    /*
     * ====================================
     * Setter
     * ====================================
     */
    public void setAccessory(AbstractPaymentAccessory accessory) {
        this.mAccessory = accessory;
    }

    public void setClearingDetails(ClearingDetails clearingDetails) {
        this.mClearingDetails = clearingDetails;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.mCreatedTimestamp = createdTimestamp;
    }

    @Override
    public void setCustomIdentifier(String customIdentifier) {
        this.mCustomIdentifier = customIdentifier;
    }

    public void setCustomerReceipt(Receipt customerReceipt) {
        this.mCustomerReceipt = customerReceipt;
    }

    public void setDetails(TransactionDetails details) {
        this.mDetails = details;
    }

    public void setError(final MposError error) {
        mError = error;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.mGroupIdentifier = groupIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public void setInternalTypeOverride(TransactionType transactionTypeOverride) {
        mInternalTypeOverride = transactionTypeOverride;
    }

    /**
     * Builds a new DefaultLocationInformation, discarding any previous object instead of merging
     * into it.
     */
    @Override
    public void setLocationInformation(double latitude, double longitude, double accuracy) {
        mLocationInformation = new DefaultLocationInformation(latitude,longitude,accuracy);
    }

    @Override
    public void setLocationInformation(final LocationInformation locationInformation) {
        mLocationInformation = locationInformation;
    }

    public void setMerchantReceipt(Receipt merchantReceipt) {
        this.mMerchantReceipt = merchantReceipt;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        this.mPaymentDetails = paymentDetails;
    }

    public void setPreviousTransaction(DefaultTransaction previousTransaction) {
        this.mPreviousTransaction = previousTransaction;
    }

    public void setProcessingDetails(ProcessingDetails processingDetails) {
        this.mProcessingDetails = processingDetails;
    }

    public void setProvider(Provider provider) {
        this.mProvider = provider;
    }

    public void setReceiptDetails(LegacyEmvDetails receiptDetails) {
        this.mReceiptDetails = receiptDetails;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.mReferencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setRefundDetails(RefundDetails refundDetails) {
        this.mRefundDetails = refundDetails;
    }

    public void setSessionIdentifier(final String sessionIdentifier) {
        mSessionIdentifier = sessionIdentifier;
    }

    public void setState(TransactionState state) {
        this.mState = state;
    }

    public void setStateDetails(DefaultTransactionStatusDetails stateDetails) {
        this.mStateDetails = stateDetails;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.mStatementDescriptor = statementDescriptor;
    }

    public void setStatus(TransactionStatus status) {
        this.mStatus = status;
    }

    @Override
    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public void setWorkflowAbort(WorkflowStateListener workflowAbort) {
        this.mWorkflowAbort = workflowAbort;
    }

    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        this.mWorkflowInteraction = workflowInteraction;
    }

    /**
     * Leaves out the receipts, details, location, error, flags and runtime links.
     */
    @Override
    public String toString() {
        return "DefaultTransaction{" +
                "mAmount=" + mAmount +
                ", mCurrency=" + mCurrency +
                ", mSubject='" + mSubject + '\'' +
                ", mStatementDescriptor='" + mStatementDescriptor + '\'' +
                ", mType=" + mType +
                ", mInternalTypeOverride=" + mInternalTypeOverride +
                ", mPaymentDetails=" + mPaymentDetails +
                ", mStatus=" + mStatus +
                ", mStateDetails=" + mStateDetails +
                ", mSessionIdentifier='" + mSessionIdentifier + '\'' +
                ", mIdentifier='" + mIdentifier + '\'' +
                ", mGroupIdentifier='" + mGroupIdentifier + '\'' +
                ", mCustomIdentifier='" + mCustomIdentifier + '\'' +
                ", mRefundDetails='" + mRefundDetails + '\'' +
                ", mCreatedTimestamp='" + String.valueOf(mCreatedTimestamp) + '\'' +
                ", mSdkUniqueIdentifier='" + mSdkUniqueIdentifier + '\'' +
                '}';
    }
}
