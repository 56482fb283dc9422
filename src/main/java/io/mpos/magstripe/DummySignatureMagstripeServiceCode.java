/*
 * Reports a fixed service code, "101", with constant answers: no chip, goods and services allowed,
 * and no PIN of either kind, whatever card is involved.
 */
package io.mpos.magstripe;

import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class DummySignatureMagstripeServiceCode implements MagstripeServiceCode {

    // international interchange, normal authorization, no restrictions
    private static final String SERVICE_CODE_SIGNATURE = "101";

    @Override
    public String getServiceCode() {
        return SERVICE_CODE_SIGNATURE;
    }

    @Override
    public boolean serviceCodeIndicatesChipPresent() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        return true;
    }

    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        return false;
    }

    /**
     * There are no equals or hashCode overrides, so two instances compare by identity even though
     * they report the same code.
     */
    @Override
    public String toString() {
        return "DummySignatureMagstripeServiceCode{" +
                "mServiceCode='" + SERVICE_CODE_SIGNATURE + '\'' +
                ", mInterchangeDesignator=1" +
                ", mServiceRequirement=01" +
                '}';
    }
}
