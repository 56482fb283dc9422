/*
 * Interprets a three-digit magnetic-stripe service code one digit per position: interchange, then
 * authorization, then service requirement. The constructor parses each character into an int and
 * hands it to the matching parse method. That method stores the matching enum value, or logs a
 * warning and stores UNKNOWN. The MagstripeServiceCode queries then test the interchange and
 * service enums against fixed sets of values, while equality and hashing depend only on the
 * original string.
 */
package io.mpos.magstripe;

import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class DefaultMagstripeServiceCode implements MagstripeServiceCode {

    /**
     * Values of the first digit. The two ICC variants, codes 2 and 6, are the only ones the chip
     * query accepts.
     */
    public enum InterchangeRequirement {
        INTERNATIONAL_EXCHANGE_OK(1),
        INTERNATIONAL_EXCHANGE_OK_USE_ICC(2),
        NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT(5),
        NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_ICC(6),
        NO_INTERCHANGE_EXCEPT_UNDER_BILATERAL_AGREEMENT(7),
        TEST(9),
        UNKNOWN(-1);

        final int code;

        InterchangeRequirement(int code) {
            this.code = code;
        }
    }

    /**
     * Values of the second digit. Digits 1, 3 and 5 to 9 have no entry and become UNKNOWN.
     */
    public enum AuthorizationRequirement {
        NORMAL(0),
        ONLINE(2),
        ONLINE_EXCEPT_UNDER_BILATERAL_AGREEMENT(4),
        UNKNOWN(-1);

        final int code;

        AuthorizationRequirement(int code) {
            this.code = code;
        }
    }

    /**
     * Values of the third digit. serviceCodeIndicatesPINRequired and
     * serviceCodeIndicatesPINWhenFeasible each test for a subset of these values.
     */
    public enum ServiceRequirement {
        NO_RESTRICTIONS_PIN_REQUIRED(0),
        NO_RESTRICTIONS(1),
        GOODS_AND_SERVICES_ONLY(2),
        ATM_ONLY_PIN_REQUIRED(3),
        CASH_ONLY(4),
        GOODS_AND_SERVICES_ONLY_PIN_REQUIRED(5),
        NO_RESTRICTIONS_PIN_WHERE_FEASIBLE(6),
        GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE(7),
        UNKNOWN(-1);

        final int code;

        ServiceRequirement(int code) {
            this.code = code;
        }
    }

    private String serviceCode;
    /**
     * These package-visible fields are set once by the parse methods during construction. They are
     * never null afterwards, because each parse method assigns UNKNOWN when nothing matches.
     */
    InterchangeRequirement interchangeRequirement;
    AuthorizationRequirement authorizationRequirement;
    ServiceRequirement serviceRequirement;

    public DefaultMagstripeServiceCode(String serviceCode) {
        // A null argument fails here with NullPointerException. A non-digit character passes this
        // check and fails later in Integer.parseInt.
        if (serviceCode.length() != 3) {
            throw new IllegalArgumentException("The parameter serviceCode must have length 3");
        }
        this.serviceCode = serviceCode;
        // Each char becomes a one-character string for Integer.parseInt, so a digit yields 0 to 9
        // and anything else, such as '-', throws NumberFormatException. Example: "206" gives
        // INTERNATIONAL_EXCHANGE_OK_USE_ICC, ONLINE and NO_RESTRICTIONS_PIN_WHERE_FEASIBLE.
        parseInterchangeRequirement(Integer.parseInt("" + this.serviceCode.charAt(0)));
        parseAuthorizationRequirement(Integer.parseInt("" + this.serviceCode.charAt(1)));
        parseServiceRequirement(Integer.parseInt("" + this.serviceCode.charAt(2)));
    }

    /**
     * Scans the enum for the given code and stores the first match. The early return skips the
     * fallback, which otherwise logs and stores UNKNOWN, for example for digit 3.
     */
    private void parseInterchangeRequirement(int code) {
        InterchangeRequirement[] interchangeRequirements = InterchangeRequirement.values();
        for (InterchangeRequirement interchangeRequirement : interchangeRequirements) {
            if (interchangeRequirement.code == code) {
                this.interchangeRequirement = interchangeRequirement;
                return;
            }
        }
        Log.w("DefaultMagstripeServiceCode", "Unknown InterchangeRequirement: " + code);
        this.interchangeRequirement = InterchangeRequirement.UNKNOWN;
    }

    /**
     * Same lookup as parseInterchangeRequirement, applied to the authorization digit; digit 1, for
     * instance, ends as UNKNOWN.
     */
    private void parseAuthorizationRequirement(int code) {
        AuthorizationRequirement[] authorizationRequirements = AuthorizationRequirement.values();
        for (AuthorizationRequirement authorizationRequirement : authorizationRequirements) {
            if (authorizationRequirement.code == code) {
                this.authorizationRequirement = authorizationRequirement;
                return;
            }
        }
        Log.w("DefaultMagstripeServiceCode", "Unknown AuthorizationRequirement: " + code);
        this.authorizationRequirement = AuthorizationRequirement.UNKNOWN;
    }

    /**
     * Same lookup for the service digit. Digits 8 and 9 have no entry and become UNKNOWN.
     */
    private void parseServiceRequirement(int code) {
        ServiceRequirement[] serviceRequirements = ServiceRequirement.values();
        for (ServiceRequirement serviceRequirement : serviceRequirements) {
            if (serviceRequirement.code == code) {
                this.serviceRequirement = serviceRequirement;
                return;
            }
        }
        Log.w("DefaultMagstripeServiceCode", "Unknown ServiceRequirement: " + code);
        this.serviceRequirement = ServiceRequirement.UNKNOWN;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclass instances, so equality holds whenever the service code
        // strings match.
        if (!(o instanceof DefaultMagstripeServiceCode)) return false;

        DefaultMagstripeServiceCode that = (DefaultMagstripeServiceCode) o;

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
        // Putting the constant on the left makes the test false for UNKNOWN and for every non-ICC
        // value. For example, "101" returns false and "201" returns true.
        return InterchangeRequirement.INTERNATIONAL_EXCHANGE_OK_USE_ICC.equals(interchangeRequirement) ||
                InterchangeRequirement.NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_ICC.equals(interchangeRequirement);
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        // Accepts six of the eight known requirements. ATM_ONLY_PIN_REQUIRED (3), CASH_ONLY (4)
        // and UNKNOWN return false.
        return ServiceRequirement.GOODS_AND_SERVICES_ONLY.equals(serviceRequirement) ||
                ServiceRequirement.GOODS_AND_SERVICES_ONLY_PIN_REQUIRED.equals(serviceRequirement) ||
                ServiceRequirement.GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE.equals(serviceRequirement) ||
                ServiceRequirement.NO_RESTRICTIONS.equals(serviceRequirement) ||
                ServiceRequirement.NO_RESTRICTIONS_PIN_REQUIRED.equals(serviceRequirement) ||
                ServiceRequirement.NO_RESTRICTIONS_PIN_WHERE_FEASIBLE.equals(serviceRequirement);
    }

    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        // True for service digits 0, 3 and 5. The where-feasible digits 6 and 7 are reported by
        // the next method instead, so the two PIN queries never both return true.
        return ServiceRequirement.ATM_ONLY_PIN_REQUIRED.equals(serviceRequirement) ||
                ServiceRequirement.GOODS_AND_SERVICES_ONLY_PIN_REQUIRED.equals(serviceRequirement) ||
                ServiceRequirement.NO_RESTRICTIONS_PIN_REQUIRED.equals(serviceRequirement);
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        return ServiceRequirement.GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE.equals(serviceRequirement) ||
                ServiceRequirement.NO_RESTRICTIONS_PIN_WHERE_FEASIBLE.equals(serviceRequirement);
    }

    @Override
    public String toString() {
        return "DefaultMagstripeServiceCode{" +
                "mServiceCode='" + serviceCode + '\'' +
                ", mInterchangeRequirement=" + interchangeRequirement +
                ", mAuthorizationRequirement=" + authorizationRequirement +
                ", mServiceRequirement=" + serviceRequirement +
                '}';
    }
}
