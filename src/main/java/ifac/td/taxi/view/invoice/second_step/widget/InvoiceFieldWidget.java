package ifac.td.taxi.view.invoice.second_step.widget;

import android.util.Patterns;

import ifac.td.taxi.billing.validation.Validator;

/**
 * Checks the format of an e-mail address entered in an invoice field.
 */
public class InvoiceFieldWidget implements Validator {

    @Override
    public boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
