/*
 * Compares a typed password with the stored shifts password and reports the result to the view.
 * The typed text is wrapped in a TokenValue and compared with the store's token through
 * TokenValue.equals, so that class defines what counts as a match. setView must be called before
 * validatePassword.
 */
package ifac.td.taxi.view.shifts_password.validate_password.presenter;

import ifac.td.taxi.billing.model.TokenValue;
import ifac.td.taxi.billing.model.view.TokenView;
import ifac.td.taxi.view.shifts_password.validate_password.view.ValidateShiftsPasswordView;

public class ValidateShiftsPasswordPresenter {

    private final TokenView passwordStore;

    private ValidateShiftsPasswordView view;

    public ValidateShiftsPasswordPresenter(TokenView passwordStore) {
        this.passwordStore = passwordStore;
    }

    public void setView(ValidateShiftsPasswordView view) {
        this.view = view;
    }

    public void validatePassword(String password) {
        TokenValue passwordToken = new TokenValue(password);
        TokenValue token = passwordStore.getToken();

        if (passwordToken.equals(token)) {
            view.onPasswordValidated();
        } else {
            view.onPasswordValidationFailed();
        }
    }
}
