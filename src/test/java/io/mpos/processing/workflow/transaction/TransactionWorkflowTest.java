package io.mpos.processing.workflow.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import io.mpos.Mpos;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.ProviderComponentEvent;
import io.mpos.shared.helper.BehindAssetCheck;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.parameters.TransactionParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A charge on the SDK's mock accessory, driven through the public transaction provider. Every DefaultProvider stops
 * at the SDK's asset check (AssetsHandler pins the SHA-256 of a checksums.json that is not in the tree), so these
 * begin behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionWorkflowTest {

    private final List<TransactionState> states = new ArrayList<>();
    private boolean abortWhenCardRead;
    private volatile TransactionProcess process;
    private volatile TransactionProcessDetails result;

    /** Records the transaction states the provider's component listeners receive. */
    public class StateRecorder implements ProviderComponentListener {
        @Subscribe
        public void on(ProviderComponentEvent event) {
            event.dispatch(this);
        }

        @Override
        public synchronized void onTransactionStateChange(Transaction transaction, TransactionState state, boolean abortable) {
            if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
            if (state == TransactionState.AWAITING_COMPLETION && abortWhenCardRead) {
                abortWhenCardRead = false;
                process.requestAbort();
            }
        }

        @Override
        public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
        }

        @Override
        public void onDisplayUpdate(String[] lines, DisplayUpdateType type, DisplayUpdateSupport support) {
        }
    }

    private TransactionProcessDetailsState charge(long mockDelay) throws Exception {
        BehindAssetCheck.enter();
        DefaultMockConfiguration.getDefault().setDelayLong(mockDelay);
        DefaultMockConfiguration.getDefault().setDelayShort(mockDelay);
        StateRecorder recorder = new StateRecorder();
        BusProvider.getInstance().register(recorder);
        TransactionParameters parameters = new TransactionParameters.Builder().charge(new BigDecimal("5.00"), Currency.EUR).subject("ride").build();
        AccessoryParameters accessory = new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build();
        process = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.MOCK, "merchant", "secret")
                .startTransaction(parameters, accessory, new Listener());
        for (long end = System.currentTimeMillis() + 20000; result == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        BusProvider.getInstance().unregister(recorder);
        return result.getState();
    }

    @Test
    public void chargeRunsToApproved() throws Exception {
        assertEquals(TransactionProcessDetailsState.APPROVED, charge(50));
        assertEquals(Arrays.asList(TransactionState.AWAITING_CARD, TransactionState.AWAITING_COMPLETION,
                TransactionState.AWAITING_CARD_REMOVAL, TransactionState.ENDED), states);
    }

    /** Aborted once the card is read, before the online authorisation. */
    @Test
    public void abortWhileProcessingEndsAborted() throws Exception {
        abortWhenCardRead = true;
        // the card's online request comes after this delay, well after the abort
        assertEquals(TransactionProcessDetailsState.ABORTED, charge(300));
    }

    private class Listener implements TransactionProcessWithRegistrationListener {

        @Override
        public void onStatusChanged(TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
        }

        @Override
        public void onCompleted(TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
            result = details;
        }

        @Override
        public void onRegistered(TransactionProcess process, Transaction transaction) {
        }

        @Override
        public void onCustomerVerificationRequired(TransactionProcess process, Transaction transaction) {
        }

        @Override
        public void onCustomerSignatureRequired(TransactionProcess process, Transaction transaction) {
        }

        @Override
        public void onApplicationSelectionRequired(TransactionProcess process, Transaction transaction, List<ApplicationInformation> applications) {
        }
    }
}
