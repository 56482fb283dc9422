/*
 * Static entry points that open the app's screens from a Context, so callers don't build intents
 * themselves. Most methods take a nullable Context and silently do nothing when it is null. The
 * pinpad methods need a non-null Activity because they start for a result. Shift summary and
 * statistics are handed to NavigationAction classes, which may decide not to open anything.
 */
package ifac.td.taxi.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ifac.td.taxi.navigation.action.ShiftSummaryNavigation;
import ifac.td.taxi.navigation.action.StatisticNavigation;
import ifac.td.taxi.view.activity.PinpadOperationActivity;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;
import ifac.td.taxi.view.invoice.first_step.view.GenerateInvoiceFirstStepActivity;
import ifac.td.taxi.view.invoice.second_step.view.GenerateInvoiceSecondStepActivity;
import ifac.td.taxi.view.shifts_password.change_password.view.ChangeShiftsPasswordActivity;
import ifac.td.taxi.view.shifts_password.validate_password.view.ValidateShiftsPasswordActivity;

public class Navigator {
    private Navigator() {

    }

    /**
     * The flags clear the current task and start a new one, so TDActivity ends up as the only
     * activity and Back leaves the app; NEW_TASK also lets a non-activity Context start it.
     */
    public static void openMainScreen(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, TDActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openValidateShiftsPassword(@Nullable Context context, int actionType) {
        if (context != null) {
            Intent intent = ValidateShiftsPasswordActivity.createIntent(context, actionType);
            context.startActivity(intent);
        }
    }

    /**
     * The amount goes in the "price" extra, and the result comes back to this activity's
     * onActivityResult with request code 24.
     */
    public static void openPinpadForPayment(@NonNull Activity context, int paymentValue) {
        Intent intent = new Intent(context, PinpadOperationActivity.class);
        intent.putExtra("price", paymentValue);
        context.startActivityForResult(intent, 24);
    }

    public static void openInvoiceSecondStep(@Nullable Context context, @NonNull ValidateNifResponseModel validateNifResponseModel) {
        if (context != null) {
            Intent intent = GenerateInvoiceSecondStepActivity.createIntent(context, validateNifResponseModel);
            context.startActivity(intent);
        }
    }

    /**
     * This uses the same screen and extra as a payment; only request code 25 lets the caller tell
     * a refund result apart.
     */
    public static void openPinpadForRefund(@NonNull Activity context, int paymentValue) {
        Intent intent = new Intent(context, PinpadOperationActivity.class);
        intent.putExtra("price", paymentValue);
        context.startActivityForResult(intent, 25);
    }

    public static void openChangePassword(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ChangeShiftsPasswordActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The action checks for stored trips first and may show a message instead of opening the
     * screen.
     */
    public static void openShiftSummary(@Nullable Context context) {
        if (context != null) {
            new ShiftSummaryNavigation().navigate(context);
        }
    }

    public static void openStatistics(@Nullable Context context) {
        if (context != null) {
            new StatisticNavigation().navigate(context);
        }
    }

    public static void openInvoiceFirstStep(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, GenerateInvoiceFirstStepActivity.class);
            context.startActivity(intent);
        }
    }
}
