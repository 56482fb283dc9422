/*
 * Callbacks through which the validation presenter reports a correct or a wrong password.
 */
package ifac.td.taxi.view.shifts_password.validate_password.view;

public interface ValidateShiftsPasswordView {
    void onPasswordValidated();

    void onPasswordValidationFailed();
}
