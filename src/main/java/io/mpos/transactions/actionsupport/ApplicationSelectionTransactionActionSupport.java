package io.mpos.transactions.actionsupport;

import io.mpos.paymentdetails.ApplicationInformation;
import java.util.List;

/**
 * The applications to choose from for {@link io.mpos.transactions.TransactionAction#APPLICATION_SELECTION}.
 */
public interface ApplicationSelectionTransactionActionSupport extends TransactionActionSupport {

    List<ApplicationInformation> getApplications();
}
