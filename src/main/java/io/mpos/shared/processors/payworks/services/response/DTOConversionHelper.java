package io.mpos.shared.processors.payworks.services.response;

import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Converts between the backend's data transfer objects and the SDK's types.
 */
public class DTOConversionHelper {

    /**
     * The code as the backend names it; null for none.
     */
    public String createTransactionStatusDetailsCodeString(TransactionStatusDetailsCodes code) {
        return code == null ? null : code.name();
    }
}
