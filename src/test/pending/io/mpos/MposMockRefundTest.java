package io.mpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.LookupTransactionListener;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MposMockRefundTest {

    @Test
    public void looksUpAChargeAndRefundsItWithoutCard() throws InterruptedException {
        TransactionProvider provider = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.MOCK, "merchant", "secret");

        final AtomicReference<Transaction> charge = new AtomicReference<>();
        provider.lookupTransaction("charge-1", new LookupTransactionListener() {
            @Override
            public void onCompleted(String transactionIdentifier, Transaction transaction, MposError error) {
                charge.set(transaction);
            }
        });
        waitFor(charge);
        assertEquals(TransactionStatus.APPROVED, charge.get().getStatus());

        final AtomicReference<Transaction> refund = new AtomicReference<>();
        final AtomicReference<TransactionProcessDetails> details = new AtomicReference<>();
        TransactionParameters parameters = new TransactionParameters.Builder().refund(charge.get().getIdentifier()).subject("refund").build();
        provider.startTransaction(parameters, new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build(), new TransactionProcessWithRegistrationListener() {
            @Override
            public void onCompleted(TransactionProcess process, Transaction transaction, TransactionProcessDetails processDetails) {
                refund.set(transaction);
                details.set(processDetails);
            }

            @Override
            public void onRegistered(TransactionProcess process, Transaction transaction) { }

            @Override
            public void onStatusChanged(TransactionProcess process, Transaction transaction, TransactionProcessDetails processDetails) { }

            @Override
            public void onCustomerVerificationRequired(TransactionProcess process, Transaction transaction) { }

            @Override
            public void onCustomerSignatureRequired(TransactionProcess process, Transaction transaction) { }

            @Override
            public void onApplicationSelectionRequired(TransactionProcess process, Transaction transaction, List<ApplicationInformation> applications) { }
        });
        waitFor(details);

        assertEquals(TransactionProcessDetailsState.APPROVED, details.get().getState());
        assertEquals(TransactionType.REFUND, refund.get().getType());
        assertEquals("charge-1", refund.get().getReferencedTransactionIdentifier());
        assertEquals(charge.get().getAmount(), refund.get().getAmount());
    }

    private static void waitFor(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
