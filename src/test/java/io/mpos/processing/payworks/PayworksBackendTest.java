/*
 * Runs charges and refunds against a local payment backend whose address is handed to the SDK
 * through system properties. One test goes through the full TransactionProvider with the mock
 * reader; the other uses the query processor and a RefundRequest directly. Callbacks arrive
 * asynchronously, so results pass through blocking queues, and the provider test also idles the
 * main looper while it waits. Each test puts its setup in try and undoes it in finally, so a
 * failed assertion still clears the properties and stops the backend.
 */
package io.mpos.processing.payworks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.mpos.Mpos;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.errors.MposError;
import io.mpos.internal.platform.AndroidDeviceInformation;
import io.mpos.platform.DeviceInformation;
import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.services.transaction.RefundRequest;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.helper.BehindAssetCheck;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.standin.PaymentBackend;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayworksBackendTest {

    /** Job 46, README's example behind the tamper check: a TEST charge on the mock reader approved within the backend's limit and one over it declined, the charge refunded without card, a second refund over the charge refused. */
    @Test
    public void chargeThroughTheProviderIsApprovedThenRefundedOnce() throws Exception {
        // The backend approves charges up to 100.00 and knows reader 999999999.
        PaymentBackend backend = new PaymentBackend("merchant", "secret", new BigDecimal("100.00")).addReader("999999999");
        // start() returns the address, and both the backend and gateway properties for TEST mode
        // point at this server.
        System.setProperty("io.mpos.backend.TEST", backend.start());
        System.setProperty("io.mpos.gateway.TEST", backend.getUrl());
        try {
            // Paired with leave() in finally; createTransactionProvider is called only between the
            // two.
            BehindAssetCheck.enter();
            TransactionProvider provider = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.TEST, "merchant", "secret");
            // Every transaction in this test uses the MOCK accessory family, built with mocked().
            AccessoryParameters mock = new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build();
            // The proxy implements the listener and returns null for every call. The arguments of
            // onCompleted are added to the completed queue as a side effect of evaluating the
            // condition, and all other callbacks are ignored.
            TransactionProcessWithRegistrationListener listener = (TransactionProcessWithRegistrationListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{TransactionProcessWithRegistrationListener.class},
                    (proxy, method, args) -> method.getName().equals("onCompleted") && completed.add(args) ? null : null);

            provider.startTransaction(new TransactionParameters.Builder().charge(new BigDecimal("5.00"), Currency.EUR).subject("ride").build(), mock, listener);
            // As used here, onCompleted's second argument is the Transaction and its third is the
            // TransactionProcessDetails.
            Object[] charge = completed();
            assertEquals(TransactionProcessDetailsState.APPROVED, ((TransactionProcessDetails) charge[2]).getState());
            String identifier = ((Transaction) charge[1]).getIdentifier();
            // 500.00 is over the backend's 100.00 limit, so the same flow ends DECLINED where 5.00
            // ended APPROVED.
            provider.startTransaction(new TransactionParameters.Builder().charge(new BigDecimal("500.00"), Currency.EUR).subject("ride").build(), mock, listener);
            assertEquals(TransactionProcessDetailsState.DECLINED, ((TransactionProcessDetails) completed()[2]).getState());

            // The refund names the approved charge by its identifier and gives no amount.
            TransactionParameters refund = new TransactionParameters.Builder().refund(identifier).subject("refund").build();
            provider.startTransaction(refund, mock, listener);
            Object[] refunded = completed();
            assertEquals(TransactionProcessDetailsState.APPROVED, ((TransactionProcessDetails) refunded[2]).getState());
            assertEquals(identifier, ((Transaction) refunded[1]).getReferencedTransactionIdentifier());
            // The same refund parameters are sent a second time and must end FAILED, so the
            // backend refunds this charge only once.
            provider.startTransaction(refund, mock, listener);
            assertEquals(TransactionProcessDetailsState.FAILED, ((TransactionProcessDetails) completed()[2]).getState());
        } finally {
            BehindAssetCheck.leave();
            System.clearProperty("io.mpos.backend.TEST");
            System.clearProperty("io.mpos.gateway.TEST");
            backend.stop();
        }
    }

    /**
     * Being an instance field, it starts empty in each test, because JUnit makes a new instance
     * per test; only the provider test uses it.
     */
    private final BlockingQueue<Object[]> completed = new LinkedBlockingQueue<>();

    /** The arguments of the next onCompleted, the main looper running meanwhile. */
    private Object[] completed() throws InterruptedException {
        // Makes up to 2000 passes, each idling the main looper and then waiting 10 ms for a
        // result, so about 20 seconds at most. On timeout it returns null, and the caller's cast
        // or index then fails.
        Object[] args = null;
        for (int i = 0; i < 2000 && args == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            args = completed.poll(10, TimeUnit.MILLISECONDS);
        }
        return args;
    }

    @Test
    public void chargeLookedUpAtTheBackendIsRefundedThere() throws Exception {
        // The backend holds charge-1 for 12.50 EUR, and only the backend property is set in this
        // test.
        PaymentBackend backend = new PaymentBackend("merchant", "secret", new BigDecimal("100.00")).addCharge("charge-1", new BigDecimal("12.50"), "EUR", "ride");
        System.setProperty("io.mpos.backend.TEST", backend.start());
        try {
            // The device information and options are passed straight to the processor and the
            // request, with no provider; the processor's second argument is null.
            DeviceInformation device = new AndroidDeviceInformation(RuntimeEnvironment.getApplication());
            ProviderOptions options = new ProviderOptionsFactory().createProviderOptions(ProviderMode.TEST, "merchant", "secret", EnumSet.allOf(TransactionAction.class));
            final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

            new PayworksTxQueryProcessor(device, null, options).getTransactionByIdentifier("charge-1", new AccountTransactionListener() {
                @Override
                public void success(String identifier, Transaction transaction) {
                    results.add(transaction);
                }

                @Override
                public void failure(String identifier, MposError error) {
                    results.add(error);
                }
            });
            // Both callbacks share the results queue. Each poll waits up to five seconds, and an
            // error or a timeout fails on the cast.
            Transaction charge = (Transaction) results.poll(5, TimeUnit.SECONDS);
            assertEquals(TransactionStatus.APPROVED, charge.getStatus());
            assertEquals(Currency.EUR, charge.getCurrency());

            // The amount and currency are copied from the looked-up charge, so the refund is for
            // the full 12.50 EUR.
            TransactionParameters refund = new TransactionParameters.Builder().refund(charge.getIdentifier())
                    .amountAndCurrency(charge.getAmount(), charge.getCurrency()).subject("refund").build();
            new RefundRequest(device, ProviderMode.TEST, options, refund, new ResponseCallback<BackendTransactionInBodyServicesResponseDTO>() {
                @Override
                public void onError(BackendRequest request, MposError error) {
                    results.add(error);
                }

                @Override
                public void onResponse(BackendRequest request, BackendTransactionInBodyServicesResponseDTO response) {
                    // The response DTO's data and embedded parts are turned into a Transaction, so
                    // the lookup and the refund are checked the same way.
                    results.add(new DTOConversionHelper().createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded()));
                }
            }).execute();
            Transaction refunded = (Transaction) results.poll(5, TimeUnit.SECONDS);
            assertEquals(TransactionType.REFUND, refunded.getType());
            assertEquals(TransactionStatus.APPROVED, refunded.getStatus());
            assertEquals("charge-1", refunded.getReferencedTransactionIdentifier());
            // compareTo is used because BigDecimal.equals also compares scale, so 12.50 and 12.5
            // would not be equal under it.
            assertEquals(0, new BigDecimal("12.50").compareTo(refunded.getAmount()));
        } finally {
            // Cleared in finally so a failure here does not leave later tests pointed at a stopped
            // server.
            System.clearProperty("io.mpos.backend.TEST");
            backend.stop();
        }
    }
}
