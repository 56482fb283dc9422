/*
 * Copies a Taxpayer's four fields into a new BillingData.
 */
package ifac.td.taxi.data.invoicing.mapper;

import ifac.td.taxi.data.invoicing.entity.Taxpayer;
import ifac.td.taxi.billing.model.billing.BillingData;

public class TaxpayerMapper {

    public static BillingData toDomain(Taxpayer taxpayer) {
        BillingData billingData = new BillingData();

        // A null taxpayer yields an empty BillingData rather than null, so callers never receive
        // null.
        if (taxpayer!=null) {
            billingData.setNif(taxpayer.getNif());
            billingData.setName(taxpayer.getName());
            billingData.setAddress(taxpayer.getAddress());
            billingData.setEmail(taxpayer.getEmail());
        }

        return billingData;
    }
}
