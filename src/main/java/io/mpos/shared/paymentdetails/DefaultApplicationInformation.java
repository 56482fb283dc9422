/*
 * Describes one application on a card: its index in the card's list, its name and its AID. All
 * three are fixed at construction and only read afterwards.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.ApplicationInformation;

/**
 * An application on a card: its position in the card's list, name and AID.
 */
public class DefaultApplicationInformation implements ApplicationInformation {

    private final int mIndex;
    private final String mApplicationName;
    private final String mApplicationIdentifier;

    public DefaultApplicationInformation(int index, String applicationName, String applicationIdentifier) {
        mIndex = index;
        mApplicationName = applicationName;
        mApplicationIdentifier = applicationIdentifier;
    }

    /**
     * Returns the index exactly as the caller supplied it; this class never checks or derives it.
     */
    public int getIndex() {
        return mIndex;
    }

    @Override
    public String getApplicationName() {
        return mApplicationName;
    }

    @Override
    public String getApplicationIdentifier() {
        return mApplicationIdentifier;
    }
}
