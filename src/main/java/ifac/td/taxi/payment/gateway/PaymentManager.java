/*
 * Drives a card payment through an external payment SDK. The constructor stores the activity and
 * amount and calls init, which registers this object as the SDK's init listener using stored
 * credentials. When the SDK reports success through OnSuccessfulInit, the payment screen opens for
 * the stored amount; a failed init marks the manager OFF so a later init retries. The status field
 * is the shared state, and init is skipped while it is ON. Refunds start separately and do not
 * consult that status.
 */
package ifac.td.taxi.payment.gateway;

import android.app.Activity;

import com.td.taxi.DebugLog;
import com.lordevia.ezcorelib.api.EZExtras;
import com.lordevia.ezcorelib.api.EZFeatures;
import com.lordevia.ezcorelib.api.EZInitListener;
import com.lordevia.ezcorelib.api.EZIntent;
import com.lordevia.ezcorelib.api.EZMode;
import com.lordevia.ezpossdk.EZFactory;

import ifac.td.taxi.prefs.PrefsHelper;

import java.math.BigDecimal;
import java.util.EnumSet;

public class PaymentManager implements EZInitListener {
    private Activity activity;
    private double amount;
    /**
     * Null until the first init outcome; init treats null and OFF alike and retries, and only ON
     * stops it.
     */
    private PaymentStatus status;
    private EZMode mode;
    public static int PAYMENT_REQUEST_CODE = 1001;
    public static int REFUND_REQUEST_CODE = 1002;

    public static enum PaymentStatus {
        DEFAULT, ON, OFF
    }

    public PaymentManager(Activity activity, double amount) {
        this.activity = activity;
        DebugLog.error("", "EeZeePayment object creation");
        this.amount = amount;
        init();
    }

    /**
     * Turns an SDK error code into a log message; codes without a case and code 200 both read
     * "Unknown error".
     */
    public static String getErrorMessage(int errorCode) {
        String message = "";

        switch (errorCode) {
            case 101:
                message = "Client id is incoplete";
                break;
            case 102:
                message = "Client secret is incomplete";
                break;
            case 104:
                message = "Login is not completed";
                break;
            case 128:
                message = "Previous init request is not completed";
                break;
            case 143:
                message = "Context is null";
                break;
            case 127:
                message = "Context is not activity";
                break;
            case 125:
                message = "Callback is null";
                break;
            case 141:
                message = "Not initiated";
                break;
            case 142:
                message = "Unknown mode";
                break;
            case 203:
                message = "Authentication error";
                break;
            case 202:
                message = "Server communicationo error";
                break;
            case 201:
                message = "No network";
                break;
            case 200:
                message = "Unknown error";
                break;
            case 144:
                message = "Amount is null";
                break;
            case 129:
                message = "Transaction id is incomplete";
                break;
            case 145:
                message = "Server currency error";
                break;

            default: {
                message = "Unknown error";
                break;
            }
        }

        return message;
    }

    /**
     * Each successful asynchronous init launches a payment right away, so re-running init while
     * not ON can open another payment screen.
     */
    @Override
    public void OnSuccessfulInit() {
        DebugLog.error("Payment init", "Init result success");
        onInitSuccess();
        startPayment();
    }

    @Override
    public void OnFailedInit(int result) {
        DebugLog.error("Payment init", "Init result failed 1");
        onInitFailure();
    }

    private void onInitFailure() {
        DebugLog.error("", "EeZeePayment failed init");
        status = PaymentStatus.OFF;
    }

    private void onInitSuccess() {
        DebugLog.error("", "EeZeePayment successful init");
        status = PaymentStatus.ON;
    }

    private EZExtras buildExtras() {
        EZExtras extras = new EZExtras();
        EnumSet<EZFeatures> options = EnumSet.of(EZFeatures.SHOW_SUMMARY);
        extras.feautures = options;
        return extras;
    }

    public void init() {
        mode = EZMode.values()[0];

        // The SDK call is skipped when already initialised, so restartInit on an ON manager
        // neither re-initialises nor launches a payment.
        if (status == null || status.compareTo(PaymentStatus.ON) != 0) {
            int result = EZFactory.init(activity, this, PrefsHelper.readCredential(PrefsHelper.Credential.UN),
                    PrefsHelper.readCredential(PrefsHelper.Credential.UP), mode,
                    PrefsHelper.readCredential(PrefsHelper.Credential.CI), PrefsHelper.readCredential(PrefsHelper.Credential.CS));


            // A synchronous result of 100 marks the manager ON but does not start the payment;
            // only the OnSuccessfulInit callback does that.
            if (result == 100) {
                onInitSuccess();
            } else {
                DebugLog.error("", "Init result failed 0 " + result);
            }
        }
    }

    /**
     * Rebinds to a new activity and amount before re-running init, so a payment started by the
     * next successful init uses these values.
     */
    public void restartInit(Activity activity, double amount) {
        this.activity = activity;
        this.amount = amount;
        if (status != null && (PaymentStatus.ON.compareTo(status) == 0)) {
        }

        init();
    }

    /**
     * Opens the SDK's payment screen for the stored amount; its result comes back as PAYMENT_REQUEST_CODE.
     */
    private void startPayment() {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 12.3 is sent as 12.3
        // rather than its long binary expansion.
        EZIntent intent = EZFactory.getIntentForPayment(activity, BigDecimal.valueOf(amount), null, buildExtras());
        // On any code other than 100 the error is only logged and no activity is started, so the
        // caller receives no result.
        if (intent.getError() != 100) {
            DebugLog.error("PAYMENT ERROR", "ERROR AT PAYMENT " + getErrorMessage(intent.getError()));
        } else {
            activity.startActivityForResult(intent.getIntent(), PAYMENT_REQUEST_CODE);
        }
    }

    /**
     * Uses the activity passed in rather than the stored one, and the result arrives under
     * REFUND_REQUEST_CODE.
     */
    public void startRefund(Activity mActivity, String chargeId, String reference) {
        EZIntent intent = EZFactory.getIntentForRefund(mActivity, chargeId, reference, null);
        if (intent.getError() != 100) {
            DebugLog.error("REFUND ERROR", "ERROR AT REFUND " + getErrorMessage(intent.getError()));
        } else {
            DebugLog.error("REFUND PROCESSING", "PUT HANDLING RESPONSE TO ACTIVITY");
            mActivity.startActivityForResult(intent.getIntent(), REFUND_REQUEST_CODE);
        }
    }
}
