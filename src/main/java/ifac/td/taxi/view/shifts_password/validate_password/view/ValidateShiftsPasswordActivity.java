/*
 * Screen that asks for the shifts password before opening the screen named by a route code. The
 * code arrives in the intent built by createIntent and is kept across recreation through the saved
 * state. A correct password hands the code to the router's routeDirect. A wrong one only shows an
 * error and keeps the screen open.
 */
package ifac.td.taxi.view.shifts_password.validate_password.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import ifac.td.taxi.R;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;
import ifac.td.taxi.view.notify.Notifier;
import ifac.td.taxi.view.shifts_password.router.ShiftsPasswordRouter;
import ifac.td.taxi.view.shifts_password.validate_password.presenter.ValidateShiftsPasswordPresenter;

public class ValidateShiftsPasswordActivity extends Activity implements ValidateShiftsPasswordView {

    private static final String TAG = "ValidateShiftsPasswordActivity";

    private static final String REQUEST_CODE_KEY = "INTENT_PARAM_REQUEST_CODE";

    public static Intent createIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, ValidateShiftsPasswordActivity.class);
        intent.putExtra(REQUEST_CODE_KEY, requestCode);
        return intent;
    }

    private ShiftsPasswordRouter router;

    private ValidateShiftsPasswordPresenter presenter;

    private Notifier messenger;

    /**
     * Route code to open once the password is accepted; for example, ROUTE_STATISTICS (3) leads to
     * the statistics screen.
     */
    int requestCode;

    @BindView(R.id.edt_password)
    EditText edtPassword;

    @BindView(R.id.buttons_grid_view)
    OkCancelButtonView buttonsGridView;

    /**
     * A fresh launch reads the code from the intent extras, while a recreated activity reads the
     * value that onSaveInstanceState stored under the same key.
     */
    private void readRequestCode(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            requestCode = getIntent().getExtras().getInt(REQUEST_CODE_KEY);
        } else {
            requestCode = savedInstanceState.getInt(REQUEST_CODE_KEY);
        }
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void createDependencies() {
        router = ValidateShiftsPasswordFactory.createRouter(this);
        messenger = ValidateShiftsPasswordFactory.createMessenger(this);
        presenter = ValidateShiftsPasswordFactory.createPresenter(this);
    }

    private void attachPresenter() {
        presenter.setView(this);
    }

    private void setupButtons() {
        buttonsGridView.setOnButtonClickListener(new OkCancelButtonView.OkCancelListener() {
            @Override
            public void onOk() {
                presenter.validatePassword(edtPassword.getText().toString());
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPasswordValidated() {
        // Calls routeDirect rather than route, since route would open this validation screen again
        // while a password is set. finish then takes this screen off the back stack.
        router.routeDirect(this, requestCode);
        finish();
    }

    @Override
    public void onPasswordValidationFailed() {
        messenger.show(R.string.validate_shifts_password_error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_validate_shifts_password);

        bindViews();

        createDependencies();

        attachPresenter();

        setupButtons();

        // Runs after the buttons are wired, but OK can only be pressed once onCreate has returned,
        // so requestCode is set by then.
        readRequestCode(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(REQUEST_CODE_KEY, requestCode);
    }
}
