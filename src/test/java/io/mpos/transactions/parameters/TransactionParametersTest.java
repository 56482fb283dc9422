package io.mpos.transactions.parameters;

import org.junit.Test;

public class TransactionParametersTest {

    @Test(expected = IllegalArgumentException.class)
    public void refundWithoutReferencedTransactionIsRefused() {
        new TransactionParameters.Builder().refund(null).subject("refund").build();
    }
}
