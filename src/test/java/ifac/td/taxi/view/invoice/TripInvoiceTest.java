/*
 * Drives the two invoice screens end to end against a local server started for each test. The
 * screens reach that server through the static driver credentials and the invoiceUrl field of
 * TDActivity. The first screen is built with no intent, given a NIF and submitted, and the intent
 * it starts is fed to the second screen. That screen's submit must reach the server and lead back
 * to TDActivity. The requests run off the main thread, so every wait goes through await, which
 * keeps running the main looper until a condition holds.
 */
package ifac.td.taxi.view.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import ifac.td.taxi.R;
import ifac.td.taxi.standin.InvoicingServer;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.invoice.first_step.view.GenerateInvoiceFirstStepActivity;
import ifac.td.taxi.view.invoice.second_step.view.GenerateInvoiceSecondStepActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Invoice for a trip: the NIF screen asks the invoicing server for the taxpayer's form, the form
 * screen posts the invoice and returns to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TripInvoiceTest {

    /**
     * A new server is made for each test, so the invoices list seen by one test holds only that
     * test's posts.
     */
    private InvoicingServer server;

    @Before
    public void startServer() throws Exception {
        // Only B12345678 is registered, which is what makes X0000000Z unknown in the second test.
        server = new InvoicingServer("driver", "secret")
                .addTaxpayer("B12345678", "Transportes Sol SL", "Calle Mayor 1", "facturas@sol.example");
        // The configured driver account; the "@dev" suffix names the environment, not the client.
        TDActivity.setPhone("driver@dev");
        TDActivity.setPassword("secret");
        // The InvoiceURL setting of the configuration.
        ReflectionHelpers.setStaticField(TDActivity.class, "invoiceUrl", server.start());
    }

    @After
    public void stopServer() {
        // Runs after each test, passing or failing, so the next test's start gets a fresh server.
        server.stop();
    }

    @Test
    public void knownNifGivesAnInvoiceAndReturnsToMainScreen() {
        Activity first = submitNif("B12345678");
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        assertTrue(await(() -> shadowOf(first).peekNextStartedActivity() != null));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GenerateInvoiceSecondStepActivity.class.getName(), next.getComponent().getClassName());

        Activity second = Robolectric.buildActivity(GenerateInvoiceSecondStepActivity.class, next).setup().get();
        // The form's email field is looked up with the hash code of "email" as its view id; if the
        // form uses any other id, the field comes back null and the test fails.
        EditText email = second.findViewById("email".hashCode());
        // The e-mail the server holds for B12345678 must arrive prefilled, which shows that the
        // first screen's lookup result was carried through the intent.
        assertEquals("facturas@sol.example", email.getText().toString());
        clickOk(second);

        assertTrue(await(() -> shadowOf(second).peekNextStartedActivity() != null));
        assertEquals(TDActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(second.getString(R.string.invoice_success), ShadowToast.getTextOfLatestToast());
        // Exactly one posted invoice, with the NIF under its "fields" object, ties the form
        // submission to this taxpayer.
        assertEquals(1, server.invoices().size());
        assertEquals("B12345678", server.invoices().get(0).getAsJsonObject("fields").get("nif").getAsString());
    }

    @Test
    public void unknownNifShowsTheNifError() {
        Activity first = submitNif("X0000000Z");
        String error = first.getString(R.string.invoice_validate_nif_error);
        assertTrue(await(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        // This is checked only after the toast has appeared, so the request has already finished
        // when the test asserts that no next screen was started.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    private Activity submitNif(String nif) {
        Activity activity = Robolectric.buildActivity(GenerateInvoiceFirstStepActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_nif)).setText(nif);
        clickOk(activity);
        return activity;
    }

    /**
     * Asks the adapter for its view at position 0, with no view to reuse, and clicks it. This
     * works only if the adapter attaches the click handler inside getView.
     */
    private static void clickOk(Activity activity) {
        GridView buttons = activity.findViewById(R.id.buttons_grid_view);
        buttons.getAdapter().getView(0, null, buttons).performClick();
    }

    /** Runs the main looper until the condition holds (the calls run on background threads). */
    private static boolean await(BooleanSupplier condition) {
        // Waits ten seconds at most. Between passes the loop yields so the background request
        // thread can make progress. The condition is checked once more at the end so the caller
        // can assert on it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return condition.getAsBoolean();
    }
}
