/*
 * Describes one dispatch, identified by its dispatch number, with a billing type, whether it went
 * through the central, and optional billing data. Equality and hashing use only the dispatch
 * number, so two instances with the same number match in sets and maps even when their other
 * fields differ.
 */
package ifac.td.taxi.billing.model.billing;

public class Dispatch {

    /**
     * Billing type codes; isNonDefaultBilling treats 10 as the default.
     */
    public static final int BILLING_TYPE_10 = 10;
    public static final int BILLING_TYPE_20 = 20;
    public static final int BILLING_TYPE_30 = 30;

    private final String dispatchNumber;
    /**
     * Starts at 0, which matches none of the three constants and therefore counts as non-default.
     */
    private int billingType;
    private boolean dispatchedByCentral;
    private BillingData billingData;

    public Dispatch(String dispatchNumber) {
        this.dispatchNumber = dispatchNumber;
    }

    public String getDispatchNumber() {
        return dispatchNumber;
    }

    public void setBillingType(final int billingType) {
        this.billingType = billingType;
    }

    public void setBillingData(BillingData billingData) {
        this.billingData = billingData;
    }

    public void setDispatchedByCentral(boolean dispatchedByCentral) {
        this.dispatchedByCentral = dispatchedByCentral;
    }

    public int getBillingType() {
        return billingType;
    }

    public boolean isDispatchedByCentral() {
        return dispatchedByCentral;
    }

    /**
     * True only when both hold: central dispatch and a type other than 10. E.g. central with 20
     * gives true, central with 10 gives false, and 30 without central gives false.
     */
    public boolean isNonDefaultBilling() {
        return dispatchedByCentral && billingType != BILLING_TYPE_10;
    }

    /**
     * False when no billing data was set; otherwise defers to BillingData.isComplete.
     */
    public boolean hasCompleteBillingData() {
        return billingData != null && billingData.isComplete();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Dispatch that = (Dispatch) o;
        return dispatchNumber.equals(that.dispatchNumber);
    }

    public BillingData getBillingData() {
        return billingData;
    }

    @Override
    public int hashCode() {
        return dispatchNumber.hashCode();
    }

    @Override
    public String toString() {
        return "Dispatch{" +
                "dispatchNumber='" + dispatchNumber + '\'' +
                ", billingType=" + billingType +
                ", dispatchedByCentral=" + dispatchedByCentral +
                ", billingData=" + billingData +
                '}';
    }
}
