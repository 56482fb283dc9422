/*
 * Checks a new shifts password against its confirmation, stores it through the token store, and
 * tells the view whether the change took effect. changePassword is the entry point. A mismatch
 * fails at once, an empty password goes to commitPassword, and any other goes to
 * commitNewPassword. Both commit paths judge success by reading isReady afterwards rather than by
 * a return value. setView must be called first, since every outcome calls back into the view.
 */
package ifac.td.taxi.view.shifts_password.change_password.presenter;

import ifac.td.taxi.billing.model.TokenValue;
import ifac.td.taxi.billing.model.view.TokenView;
import ifac.td.taxi.view.shifts_password.change_password.view.ChangeShiftsPasswordView;

public class ChangeShiftsPasswordPresenter {

    private final TokenView passwordStore;

    private ChangeShiftsPasswordView view;

    public ChangeShiftsPasswordPresenter(TokenView passwordStore) {
        this.passwordStore = passwordStore;
    }

    public void setView(ChangeShiftsPasswordView view) {
        this.view = view;
    }

    // Used for an empty password: succeeds only if no password is set afterwards.
    private void commitPassword() {
        passwordStore.refresh();

        if (!passwordStore.isReady()) {
            view.onPasswordChanged();
        } else {
            view.onPasswordChangeFailed();
        }
    }

    private void commitNewPassword(String password) {
        TokenValue token = new TokenValue(password);

        passwordStore.setToken(token);

        if (passwordStore.isReady()) {
            view.onPasswordChanged();
        } else {
            view.onPasswordChangeFailed();
        }
    }

    /**
     * Two nulls count as a mismatch, so null input never reaches either commit path.
     */
    private boolean passwordsMatch(String password, String passwordConfirm) {
        if (password == null || passwordConfirm == null) {
            return false;
        }

        return password.equals(passwordConfirm);
    }

    public void changePassword(String password, String passwordConfirm) {
        if (passwordsMatch(password, passwordConfirm)) {
            if (password == null || password.isEmpty()) {
                commitPassword();
            } else {
                commitNewPassword(password);
            }
        } else {
            view.onPasswordChangeFailed();
        }
    }
}
