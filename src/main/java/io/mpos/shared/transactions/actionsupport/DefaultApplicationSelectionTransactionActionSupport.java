/*
 * Bundles the card applications offered for selection with the display text for the accessory;
 * both are passed in once and handed back unchanged by the getters.
 */
package io.mpos.shared.transactions.actionsupport;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import java.util.List;

/**
 * The applications of the card to choose from, with the text the accessory shows.
 */
public class DefaultApplicationSelectionTransactionActionSupport implements ApplicationSelectionTransactionActionSupport {

    private final List<ApplicationInformation> mApplications;
    /**
     * The caller's array is stored as given; nothing here ties its order or size to the
     * application list.
     */
    private final String[] mDisplayText;

    public DefaultApplicationSelectionTransactionActionSupport(List<ApplicationInformation> applications, String[] displayText) {
        mApplications = applications;
        mDisplayText = displayText;
    }

    @Override
    public List<ApplicationInformation> getApplications() {
        return mApplications;
    }

    public String[] getDisplayText() {
        return mDisplayText;
    }
}
