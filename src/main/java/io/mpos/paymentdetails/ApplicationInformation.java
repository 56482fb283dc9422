package io.mpos.paymentdetails;

/**
 * An application on a card the customer can choose.
 */
public interface ApplicationInformation {

    String getApplicationName();

    String getApplicationIdentifier();
}
