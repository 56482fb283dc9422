/*
 * Turns the attribute configuration into a Dispatch that carries its dispatch number, a numeric
 * billing type and the central-dispatch flag.
 */
package ifac.td.taxi.presentation.invoice;

import com.td.taxi.AttributeConfig;

import ifac.td.taxi.billing.model.billing.Dispatch;

/**
 * Basic mapping
 */

public class InvoiceMapper {

    private InvoiceMapper() {
    }

    /**
     * Returns null when attributesConfig is null, so callers get no Dispatch rather than an
     * exception.
     */
    public static Dispatch toDispatchInvoice(AttributeConfig attributesConfig) {
        Dispatch dispatch = null;
        if (attributesConfig != null) {
            dispatch = new Dispatch(attributesConfig.getDispatchNumber());
            dispatch.setBillingType(resolveDispatchType(attributesConfig));
            dispatch.setDispatchedByCentral(attributesConfig.isDispatchedByCentral());
        }
        return dispatch;
    }

    // Maps the leading digit of the billing type code; missing or unknown codes give 10.
    private static int resolveDispatchType(AttributeConfig configuration) {
        String billingType = configuration.getBillingType();
        // Examples: "1" gives 30, "25" gives 20, "07" and "9" give 10, and a null code keeps this
        // starting value of 10.
        int type = 10;
        if (billingType != null) {
            if (billingType.startsWith("0")) {
                type = 10;
            } else if (billingType.startsWith("1")) {
                type = 30;
            } else if (billingType.startsWith("2")) {
                type = 20;
            }
        }
        return type;
    }

}
