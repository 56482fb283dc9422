package io.mpos.processing.payworks;

import static org.junit.Assert.assertEquals;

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
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.standin.PaymentBackend;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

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

    @Test
    public void chargeLookedUpAtTheBackendIsRefundedThere() throws Exception {
        PaymentBackend backend = new PaymentBackend("merchant", "secret").addCharge("charge-1", new BigDecimal("12.50"), "EUR", "ride");
        System.setProperty("io.mpos.backend.TEST", backend.start());
        try {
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
            Transaction charge = (Transaction) results.poll(5, TimeUnit.SECONDS);
            assertEquals(TransactionStatus.APPROVED, charge.getStatus());
            assertEquals(Currency.EUR, charge.getCurrency());

            TransactionParameters refund = new TransactionParameters.Builder().refund(charge.getIdentifier())
                    .amountAndCurrency(charge.getAmount(), charge.getCurrency()).subject("refund").build();
            new RefundRequest(device, ProviderMode.TEST, options, refund, new ResponseCallback<BackendTransactionInBodyServicesResponseDTO>() {
                @Override
                public void onError(BackendRequest request, MposError error) {
                    results.add(error);
                }

                @Override
                public void onResponse(BackendRequest request, BackendTransactionInBodyServicesResponseDTO response) {
                    results.add(new DTOConversionHelper().createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded()));
                }
            }).execute();
            Transaction refunded = (Transaction) results.poll(5, TimeUnit.SECONDS);
            assertEquals(TransactionType.REFUND, refunded.getType());
            assertEquals(TransactionStatus.APPROVED, refunded.getStatus());
            assertEquals("charge-1", refunded.getReferencedTransactionIdentifier());
            assertEquals(0, new BigDecimal("12.50").compareTo(refunded.getAmount()));
        } finally {
            System.clearProperty("io.mpos.backend.TEST");
            backend.stop();
        }
    }
}
