/*
 * Interprets a three-digit magnetic-stripe service code. The constructor splits it into a
 * one-digit interchange designator and a two-digit service requirement, and maps each to an enum
 * through its fromCode lookup. The MagstripeServiceCode queries then answer from those two enums,
 * while equality and hashing rest on the raw string alone. The two PIN queries ignore the code and
 * return false.
 */
package io.mpos.magstripe;

import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class AmexMagstripeServiceCode implements MagstripeServiceCode {

    /**
     * Values of the first digit. fromCode falls back to UNKNOWN, whose -1 code lies outside the 0
     * to 9 range that parsing a single digit can produce.
     */
    public enum InterchangeDesignator {
        AVAILABLE_FOR_INTERNATIONAL_INTERCHANGE(1),
        CHIP_CARD(2),
        AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE(5),
        NOT_AVAILABLE_FOR_GENERAL_INTERCHANGE(7),
        SYSTEM_TEST_CARD(9),
        UNKNOWN(-1);

        final int code;

        InterchangeDesignator(int code) {
            this.code = code;
        }

        /**
         * Linear scan over values(). An unmatched digit, for example 3, logs a warning and yields
         * UNKNOWN instead of throwing, so construction still succeeds.
         */
        public static InterchangeDesignator fromCode(int code) {
            InterchangeDesignator[] values = InterchangeDesignator.values();

            for (InterchangeDesignator value : values) {
                if (value.code == code) {
                    return value;
                }
            }

            Log.w("AmexMagstripeServiceCode", "Unknown InterchangeDesignator: " + code);
            return UNKNOWN;
        }
    }

    /**
     * Values of the last two digits read as one number, so "01" maps to 1 (NO_RESTRICTIONS) and
     * "20" maps to 20.
     */
    public enum ServiceRequirement {
        NO_RESTRICTIONS(1),
        NO_ATM_SERVICE(2),
        ATM_SERVICE_ONLY(3),
        NO_CASH_ADVANCE(10),
        NO_CASH_ADVANCE_OR_ATM_SERVICE(11),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT(20),
        UNKNOWN(-1);

        final int code;

        ServiceRequirement(int code) {
            this.code = code;
        }

        public static ServiceRequirement fromCode(int code) {
            ServiceRequirement[] values = ServiceRequirement.values();

            for (ServiceRequirement value : values) {
                if (value.code == code) {
                    return value;
                }
            }

            Log.w("AmexMagstripeServiceCode", "Unknown ServiceRequirement: " + code);
            return UNKNOWN;
        }
    }

    private String serviceCode;
    private InterchangeDesignator interchangeDesignator;
    private ServiceRequirement serviceRequirement;

    public AmexMagstripeServiceCode(String serviceCode) {
        // A null argument fails here with NullPointerException. A non-digit character passes this
        // check but later makes Integer.parseInt throw NumberFormatException.
        if (serviceCode.length() != 3) {
            throw new IllegalArgumentException("The parameter serviceCode must have length 3");
        }
        this.serviceCode = serviceCode;
        // Worked example: "201" gives substring "2", which maps to CHIP_CARD, and substring "01",
        // which parses to 1 and maps to NO_RESTRICTIONS. So the chip query returns true and the
        // goods-and-services query returns true.
        this.interchangeDesignator = InterchangeDesignator.fromCode(Integer.parseInt(serviceCode.substring(0, 1)));
        this.serviceRequirement = ServiceRequirement.fromCode(Integer.parseInt(serviceCode.substring(1, 3)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the classes are compared with getClass, an instance of a subclass never equals
        // an instance of this class, even when both hold the same code.
        if (o == null || getClass() != o.getClass()) return false;

        AmexMagstripeServiceCode that = (AmexMagstripeServiceCode) o;

        return !(serviceCode != null ? !serviceCode.equals(that.serviceCode) : that.serviceCode != null);

    }

    @Override
    public String getServiceCode() {
        return serviceCode;
    }

    @Override
    public int hashCode() {
        return serviceCode != null ? serviceCode.hashCode() : 0;
    }

    @Override
    public boolean serviceCodeIndicatesChipPresent() {
        return interchangeDesignator == InterchangeDesignator.CHIP_CARD;
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        // True for every known requirement except ATM_SERVICE_ONLY. UNKNOWN also yields false, so
        // an unrecognised pair of digits reports goods and services as not allowed.
        return serviceRequirement == ServiceRequirement.NO_RESTRICTIONS ||
                serviceRequirement == ServiceRequirement.NO_ATM_SERVICE ||
                serviceRequirement == ServiceRequirement.NO_CASH_ADVANCE ||
                serviceRequirement == ServiceRequirement.NO_CASH_ADVANCE_OR_ATM_SERVICE ||
                serviceRequirement == ServiceRequirement.REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT;
    }

    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        return false;
    }

    @Override
    public String toString() {
        return "AmexMagstripeServiceCode{" +
                "mServiceCode='" + serviceCode + '\'' +
                ", mInterchangeDesignator=" + interchangeDesignator +
                ", mServiceRequirement=" + serviceRequirement +
                '}';
    }
}
