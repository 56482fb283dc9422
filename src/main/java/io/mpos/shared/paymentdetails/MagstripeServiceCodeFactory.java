/*
 * Picks the service-code class for a card scheme: American Express codes become
 * AmexMagstripeServiceCode, and all other listed schemes become DefaultMagstripeServiceCode.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.magstripe.AmexMagstripeServiceCode;
import io.mpos.magstripe.DefaultMagstripeServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;

public class MagstripeServiceCodeFactory {
    public static MagstripeServiceCode build(PaymentDetailsScheme scheme, String serviceCode) {
        MagstripeServiceCode magstripeServiceCode = null;
        // A null serviceCode returns null without reading scheme, so a null scheme only avoids the
        // switch in that case. The default branch returns null for any scheme constant not listed.
        if(serviceCode != null) {
            switch (scheme) {
                case AMERICAN_EXPRESS:
                    magstripeServiceCode = new AmexMagstripeServiceCode(serviceCode);
                    break;
                case DINERS:
                case DISCOVER:
                case JCB:
                case MAESTRO:
                case MASTERCARD:
                case VISA:
                case VISA_ELECTRON:
                case UNION_PAY:
                case UNKNOWN:
                    magstripeServiceCode = new DefaultMagstripeServiceCode(serviceCode);
                    break;
                default:
                    magstripeServiceCode = null;
                    break;
            }
        }
        return magstripeServiceCode;
    }
}
