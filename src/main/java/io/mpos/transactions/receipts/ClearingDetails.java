package io.mpos.transactions.receipts;

import java.util.Date;

/**
 * Details of the clearing of a transaction by the acquirer.
 */
public interface ClearingDetails {

    String getInstitute();

    String getMerchantId();

    String getTerminalId();

    String getTransactionIdentifier();

    String getOriginalTransactionIdentifier();

    String getAuthorizationCode();

    String getStatusText();

    Date getCompleted();
}
