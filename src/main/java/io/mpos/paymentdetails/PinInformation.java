package io.mpos.paymentdetails;

/**
 * State of a PIN entry.
 */
public interface PinInformation {

    PinInformationStatus getStatus();

    int getDigits();
}
