/*
 * Screen where the user types a new shifts password twice, then confirms or cancels. onCreate
 * inflates the layout, binds the views, builds the presenter and messenger, attaches itself to the
 * presenter and wires the buttons. OK passes both field texts to the presenter, which answers
 * through onPasswordChanged or onPasswordChangeFailed.
 */
package ifac.td.taxi.view.shifts_password.change_password.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import ifac.td.taxi.R;
import ifac.td.taxi.navigation.Navigator;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;
import ifac.td.taxi.view.notify.Notifier;
import ifac.td.taxi.view.shifts_password.change_password.presenter.ChangeShiftsPasswordPresenter;

public class ChangeShiftsPasswordActivity extends Activity implements ChangeShiftsPasswordView {

    private static final String TAG = "ChangeShiftsPasswordActivity";

    private ChangeShiftsPasswordPresenter presenter;

    private Notifier messenger;

    @BindView(R.id.edt_new_password)
    EditText newPassword;

    @BindView(R.id.edt_new_password_confirm)
    EditText newPasswordConfirm;

    @BindView(R.id.buttons_grid_view)
    OkCancelButtonView buttonsGridView;

    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void createDependencies() {
        messenger = ChangeShiftsPasswordFactory.createMessenger(this);
        presenter = ChangeShiftsPasswordFactory.createPresenter(this);
    }

    private void initialize() {
        attachPresenter();
        setupButtons();
    }

    private void attachPresenter() {
        presenter.setView(this);
    }

    private void setupButtons() {
        buttonsGridView.setOnButtonClickListener(new OkCancelButtonView.OkCancelListener() {
            @Override
            public void onOk() {
                presenter.changePassword(newPassword.getText().toString(), newPasswordConfirm.getText().toString());
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPasswordChanged() {
        messenger.show(R.string.change_shifts_password_success);
        // On success the main screen opens and finish removes this form, so pressing back does not
        // return to it.
        Navigator.openMainScreen(this);
        finish();
    }

    @Override
    public void onPasswordChangeFailed() {
        // On failure the screen stays open with the typed text, so the user can correct it and
        // press OK again.
        messenger.show(R.string.change_shifts_password_error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_change_shifts_password);

        // Binding must precede initialize, since setupButtons uses buttonsGridView and the OK
        // handler reads both edit fields.
        bindViews();

        createDependencies();

        initialize();
    }
}
