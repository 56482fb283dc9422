/*
 * Shows the first invoice screen, where the user types a NIF and confirms or cancels. onCreate
 * binds the layout views, gets the presenter (reusing one kept from a configuration change, else
 * creating one), points it at this activity and wires the OK/Cancel buttons. OK hides the keyboard
 * and, only when a network is available, passes the typed text to the presenter. The presenter
 * then answers through the view methods to toggle the progress overlay, report an error or move
 * on. The loading flag mirrors the overlay and is saved in the state bundle so the overlay
 * reappears after recreation.
 */
package ifac.td.taxi.view.invoice.first_step.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ifac.td.taxi.R;
import ifac.td.taxi.di.Injector;
import ifac.td.taxi.di.invoice.InvoiceModule;
import ifac.td.taxi.keyboard.KeyboardUtils;
import ifac.td.taxi.navigation.Navigator;
import ifac.td.taxi.util.network.NetworkUtils2;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;
import ifac.td.taxi.view.invoice.first_step.presenter.NifPresenter;
import ifac.td.taxi.view.notify.Notifier;

/**
 * Invoice process step 1. To enter NIF
 */

public class GenerateInvoiceFirstStepActivity extends Activity implements GenerateInvoiceFirstStepView {

    private static final String TAG = GenerateInvoiceFirstStepActivity.class.getSimpleName();
    /**
     * Bundle key under which the loading flag is saved and restored.
     */
    private static final String STATE_LOADING_KEY = "STATE_LOADING";

    @BindView(R.id.progress_bar_layout)
    RelativeLayout progressBarLayout;

    @BindView(R.id.buttons_grid_view)
    OkCancelButtonView buttonsGridView;

    @BindView(R.id.edt_nif)
    EditText nifView;

    /**
     * True between showLoading and hideLoading; it drives the progress overlay and survives
     * recreation through STATE_LOADING_KEY.
     */
    private boolean loading;
    private NifPresenter presenter;
    private Notifier messageDisplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar but preserves notifications bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_generate_invoice_first_step);

        // Views are bound first because setupButtons and restoreLoadingState use them, and the
        // presenter must exist before initialize attaches this view to it.
        bindViews();
        initDependencies();
        initialize(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOADING_KEY, loading);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the presenter across configuration changes so a pending request reaches the new view.
        return presenter;
    }

    /**
     * Initialize instance
     *
     * @param savedInstanceState
     */
    private void initialize(Bundle savedInstanceState) {
        attachPresenter();
        setupButtons();
        restoreLoadingState(savedInstanceState);
    }

    /**
     * Restores the loading state
     *
     * @param savedInstanceState
     */
    private void restoreLoadingState(Bundle savedInstanceState) {
        // Without a saved bundle the flag keeps its default false, so a fresh start shows no
        // overlay.
        if (savedInstanceState != null) {
            loading = savedInstanceState.getBoolean(STATE_LOADING_KEY);
        }
        if (loading) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds views with annotations
     */
    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void initDependencies() {
        messageDisplayer = Injector.provideNotifier(this);
        // Null on a fresh start; after a configuration change it is the presenter returned by
        // onRetainNonConfigurationInstance of the previous instance.
        presenter = (NifPresenter) getLastNonConfigurationInstance();
        if (presenter == null) {
            presenter = InvoiceModule.createFirstStepPresenter(this);
        }
    }

    private void attachPresenter() {
        presenter.setView(this);
    }

    /**
     * Set up the action buttons
     */
    private void setupButtons() {
        buttonsGridView.setOnButtonClickListener(new OkCancelButtonView.OkCancelListener() {
            @Override
            public void onOk() {
                // Hide the keyboard if any is opened
                KeyboardUtils.hideKeyboardIfVisible(GenerateInvoiceFirstStepActivity.this);
                // Without a network the presenter is not called at all and only the network error
                // message is shown.
                if (NetworkUtils2.isNetworkAvailable(GenerateInvoiceFirstStepActivity.this)) {
                    presenter.submit(nifView.getText().toString());
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onCancel() {
                // Cancels the flow and goes back to the previous screen
                onBackPressed();
            }
        });
    }

    @Override
    public void showLoading() {
        loading = true;
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openSecondStep(ValidateNifResponseModel model) {
        Navigator.openInvoiceSecondStep(GenerateInvoiceFirstStepActivity.this, model);
        // Finishing removes this screen from the back stack, so Back from the second step does not
        // land here again.
        finish();
    }

    @Override
    public void hideLoading() {
        loading = false;
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNifError() {
        messageDisplayer.show(R.string.invoice_validate_nif_error);
    }

    @Override
    public void showNetworkError() {
        messageDisplayer.show(R.string.invoice_network_error);
    }
}
