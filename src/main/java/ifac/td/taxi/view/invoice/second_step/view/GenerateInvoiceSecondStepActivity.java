/*
 * Shows the second invoice screen: a form built at runtime from the fields of the NIF validation
 * model, with OK to submit and Cancel to return to the main screen. The model comes from the
 * launching intent on a fresh start and from the saved bundle after recreation, and each field
 * becomes a label followed by an input appended to the form container. On OK, typed values are
 * copied into that same model object before it goes to the presenter, which answers through the
 * view methods. The loading flag and the model are both saved so the form and the overlay come
 * back after recreation.
 */
package ifac.td.taxi.view.invoice.second_step.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ifac.td.taxi.R;
import ifac.td.taxi.billing.model.invoice.InvoiceField;
import ifac.td.taxi.di.Injector;
import ifac.td.taxi.di.invoice.InvoiceModule;
import ifac.td.taxi.keyboard.KeyboardUtils;
import ifac.td.taxi.navigation.Navigator;
import ifac.td.taxi.util.network.NetworkUtils2;
import ifac.td.taxi.view.custom_views.OkCancelButtonView;
import ifac.td.taxi.view.invoice.first_step.model.FieldResponseModel;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;
import ifac.td.taxi.view.invoice.second_step.widget.GenerateInvoiceSecondStepPresenter;
import ifac.td.taxi.view.notify.Notifier;

import java.util.List;

/**
 * Invoice second step. Displays a dynamic form built from the NIF validation response
 */
public class GenerateInvoiceSecondStepActivity extends Activity implements GenerateInvoiceSecondStepView {

    /**
     * Key for the model both in the launching intent and in the saved state bundle.
     */
    public static final String EXTRA_VALIDATE_NIF_MODEL = "VALIDATE_NIF_MODEL";

    private static final String TAG = GenerateInvoiceSecondStepActivity.class.getSimpleName();
    private static final String STATE_LOADING_KEY = "STATE_LOADING";

    @BindView(R.id.ll_form_container)
    LinearLayout formContainer;

    @BindView(R.id.progress_bar_layout)
    RelativeLayout progressBarLayout;

    @BindView(R.id.buttons_grid_view)
    OkCancelButtonView buttonsGridView;

    private GenerateInvoiceSecondStepPresenter presenter;
    private boolean loading;
    private Notifier messageDisplayer;
    /**
     * The model on screen; it is also the object handed to the presenter after collectFieldValues
     * writes user input into it.
     */
    private ValidateNifResponseModel model;

    /**
     * @param context Context
     * @return Intent
     */
    public static Intent createIntent(Context context, ValidateNifResponseModel model) {
        // The model travels as a Parcelable extra and is read back in initialize under the same
        // key.
        Intent intent = new Intent(context, GenerateInvoiceSecondStepActivity.class);
        intent.putExtra(EXTRA_VALIDATE_NIF_MODEL, model);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar but preserves notifications bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_generate_invoice_second_step);
        bindViews();
        // bindViews must come first since setupButtons and renderFields use the bound views;
        // initialize runs last because it needs the container and the overlay.
        initDependencies();
        attachPresenter();
        setupButtons();
        initialize(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOADING_KEY, loading);
        outState.putParcelable(EXTRA_VALIDATE_NIF_MODEL, model);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the presenter across configuration changes so a pending submission reaches the new view.
        return presenter;
    }

    /**
     * Initialize instance
     *
     * @param savedInstanceState
     */
    private void initialize(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the model comes from the launching intent;
        // otherwise the copy saved by onSaveInstanceState is used.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            model = extras.getParcelable(EXTRA_VALIDATE_NIF_MODEL);
        } else {
            model = savedInstanceState.getParcelable(EXTRA_VALIDATE_NIF_MODEL);
        }

        // Renders the dynamic form fields from the model
        if (model != null) {
            renderFields(model);
        }

        restoreLoadingState(savedInstanceState);
    }

    /**
     * Updates the model with the user values
     *
     * @param model
     */
    private void collectFieldValues(ValidateNifResponseModel model) {
        // With no field list there is nothing to collect and the model is left unchanged.
        if (model.getFields() == null) {
            return;
        }
        for (FieldResponseModel field : model.getFields()) {
            // Values are read back only for fields whose isReadOnly() is true, the same fields
            // createInputField makes focusable; every other field keeps its message.
            if (field.isReadOnly()) {
                // The lookup id is the key's hashCode, matching the id set in createInputField; a
                // key whose hashCode is 12345 is found through findViewById(12345). When no view
                // is found the field's message stays as it was.
                EditText editText = (EditText) findViewById(field.getKey().hashCode());
                if (editText != null && editText.getText() != null) {
                    field.setMessage(editText.getText().toString());
                }
            }
        }
    }

    /**
     * Restores the loading state
     *
     * @param savedInstanceState
     */
    private void restoreLoadingState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            loading = savedInstanceState.getBoolean(STATE_LOADING_KEY);
        }
        if (loading) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders dynamically the dynamic fields
     *
     * @param model
     */
    private void renderFields(ValidateNifResponseModel model) {
        // Each field appends two children in order, label then input, so three fields add six
        // views; a null list leaves the form empty.
        List<FieldResponseModel> fields = model.getFields();
        if (fields != null) {
            for (FieldResponseModel field : fields) {
                TextView textView = createLabel(field);
                TextView inputField = createInputField(field);
                formContainer.addView(textView);
                formContainer.addView(inputField);
            }
        }
    }

    /**
     * Creates the EditText for the input fields
     *
     * @param field
     * @return
     */
    @NonNull
    private TextView createInputField(FieldResponseModel field) {
        // Built as an EditText but returned as TextView; collectFieldValues casts it back to
        // EditText.
        TextView view = new EditText(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (field.getKey() != null) {
            // The id comes from the key's hashCode so collectFieldValues can find this view again
            // by key.
            view.setId(field.getKey().hashCode());
        }
        // The message pre-fills the input and is also where collectFieldValues stores the user's
        // text.
        if (field.getMessage() != null) {
            view.setText(field.getMessage());
        }
        // Only some fields are editable
        if (field.isReadOnly()) {
            view.setFocusable(true);
        } else {
            view.setFocusable(false);
        }
        return view;
    }

    /**
     * Creates the UI label from the given field model
     *
     * @param field
     * @return
     */
    @NonNull
    private TextView createLabel(FieldResponseModel field) {
        TextView view = new TextView(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The label shows the field's value; with a null value it stays empty.
        if (field.getValue() != null) {
            view.setText(field.getValue());
        }
        return view;
    }

    private void initDependencies() {
        messageDisplayer = Injector.provideNotifier(this);
        // Null on a fresh start, when a new presenter is created; after a configuration change it
        // is the instance returned by onRetainNonConfigurationInstance.
        presenter = (GenerateInvoiceSecondStepPresenter) getLastNonConfigurationInstance();
        if (presenter == null) {
            presenter = InvoiceModule.createSecondStepPresenter(this);
        }
    }

    /**
     * Binds views with annotations
     */
    private void bindViews() {
        ButterKnife.bind(this);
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
                KeyboardUtils.hideKeyboardIfVisible(GenerateInvoiceSecondStepActivity.this);
                if (NetworkUtils2.isNetworkAvailable(GenerateInvoiceSecondStepActivity.this)) {
                    // Typed values must be written into the model before submitting, because the
                    // presenter maps only the model and never reads the views.
                    collectFieldValues(model);
                    presenter.submit(model);
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onCancel() {
                // Cancels the flow
                Navigator.openMainScreen(GenerateInvoiceSecondStepActivity.this);
                // Finishing after opening the main screen drops this form from the back stack.
                finish();
            }
        });
    }

    @Override
    public void showLoading() {
        loading = true;
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFieldError(InvoiceField field) {
        InvoiceField.FieldError error = field.getError();
        // Only REQUIRED_FIELD and INVALID_FORMAT produce a message, each filled with the field's
        // text; any other error value shows nothing.
        if (error.equals(InvoiceField.FieldError.REQUIRED_FIELD)) {
            messageDisplayer.show(R.string.invoice_required_field, field.getText());
        } else if (error.equals(InvoiceField.FieldError.INVALID_FORMAT)) {
            messageDisplayer.show(R.string.invoice_field_invalid_format, field.getText());
        }
    }

    @Override
    public void hideLoading() {
        loading = false;
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSuccess() {
        // The message is shown, the main screen opened and this screen finished, which ends the
        // invoice flow.
        messageDisplayer.show(R.string.invoice_success);
        Navigator.openMainScreen(this);
        finish();
    }

    @Override
    public void showError() {
        messageDisplayer.show(R.string.invoice_error);
    }

    @Override
    public void showNetworkError() {
        messageDisplayer.show(R.string.invoice_network_error);
    }
}
