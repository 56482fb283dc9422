/*
 * Callbacks through which the change-password presenter reports success or failure.
 */
package ifac.td.taxi.view.shifts_password.change_password.view;

public interface ChangeShiftsPasswordView {
    void onPasswordChanged();

    void onPasswordChangeFailed();
}
