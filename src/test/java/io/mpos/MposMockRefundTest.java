/*
 * Looks up a charge by identifier through the transaction query processor that ProviderHelper
 * builds for MOCK mode. It checks that the mock answers with an approved charge that can be
 * refunded without a card. The result comes back through a listener, so a queue hands it from the
 * callback to the test thread.
 */
package io.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.mpos.errors.MposError;
import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.provider.ProviderHelper;
import io.mpos.shared.transactions.helper.TransactionInspector;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;

import java.lang.reflect.Proxy;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Mpos.createTransactionProvider stops at the SDK's asset check (its checksums.json is not in the tree), and every
 * DefaultProvider runs that check, so this begins behind it: with the history processor ProviderHelper gives a MOCK
 * provider, which asks its provider only for the payment details factory.
 */
public class MposMockRefundTest {

    @Test
    public void mockLookupFindsAnApprovedChargeRefundableWithoutCard() throws InterruptedException {
        // A dynamic proxy implements Provider. getPaymentDetailsFactory returns a new
        // DefaultPaymentDetailsFactory and every other method returns null, so a call to any
        // method with a primitive return type would throw NullPointerException on unboxing.
        Provider provider = (Provider) Proxy.newProxyInstance(Provider.class.getClassLoader(), new Class<?>[]{Provider.class},
                (proxy, method, args) -> method.getName().equals("getPaymentDetailsFactory") ? new DefaultPaymentDetailsFactory() : null);
        // Holds either the transaction or the error, whichever callback fires.
        final BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        // Builds MOCK options with "merchant" and "secret" and every TransactionAction allowed;
        // the first argument is passed as null.
        ProviderHelper.createTransactionQueryProcessor(null, provider, Mpos.getProviderOptionsFactory()
                .createProviderOptions(ProviderMode.MOCK, "merchant", "secret", EnumSet.allOf(TransactionAction.class)))
                .getTransactionByIdentifier("charge-1", new AccountTransactionListener() {
                    @Override
                    public void success(String identifier, Transaction transaction) {
                        found.add(transaction);
                    }

                    @Override
                    public void failure(String identifier, MposError error) {
                        found.add(error);
                    }
                });

        // Waits up to three seconds. A timeout gives null, and an error gives a ClassCastException
        // on the cast, so either way the test fails before the assertions.
        Transaction charge = (Transaction) found.poll(3, TimeUnit.SECONDS);
        assertEquals("charge-1", charge.getIdentifier());
        assertEquals(TransactionStatus.APPROVED, charge.getStatus());
        assertTrue(new TransactionInspector(charge).isRefundableWithoutCard());
    }
}
