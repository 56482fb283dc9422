/*
 * Runs the dispatch invoicing flow against an InvoicingServer that holds one taxpayer and one
 * dispatch linked to its tax id. TDActivity's invoice and REST URLs and its invoicing flag are set
 * through reflection, and a fresh TripData becomes the current trip. Saving the parsed dispatch
 * fills the trip's billing data asynchronously, so the test waits for it before generating the
 * invoice. It then waits for the callback's onStarted and checks the single invoice the server
 * received.
 */
package ifac.td.taxi.presentation.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.td.taxi.AttributeConfig;
import com.td.taxi.TripData;

import ifac.td.taxi.data.TripDataManager;
import ifac.td.taxi.service.BravoServiceCallback;
import ifac.td.taxi.standin.InvoicingServer;
import ifac.td.taxi.view.activity.TDActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Invoice for a dispatch: saving the dispatch fetches its customer's billing data, and generating
 * posts the invoice with it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceForDispatchPresenterTest {

    private InvoicingServer server;
    /**
     * Set by the callback's onStarted and polled through await's lambda.
     */
    private boolean started;

    @After
    public void stopServer() {
        server.stop();
        // The invoicing flag and the current trip outlive the test: later tests start without them.
        ReflectionHelpers.setStaticField(TDActivity.class, "invoiceEnabled", false);
        TripDataManager.getInstance().setTripData(new TripData());
    }

    @Test
    public void savedDispatchIsInvoicedToItsCustomer() throws Exception {
        // Dispatch D-77 is tied to tax id B12345678, so the billing data fetched for it carries
        // that taxpayer's email, which the invoice assertions check.
        server = new InvoicingServer("driver", "secret")
                .addTaxpayer("B12345678", "Transportes Sol SL", "Calle Mayor 1", "facturas@sol.example")
                .addDispatch("D-77", "B12345678");
        String url = server.start();
        TDActivity.setPhone("driver");
        TDActivity.setPassword("secret");
        // InvoiceURL, BravoRestURL and the invoicing flag of the configuration.
        ReflectionHelpers.setStaticField(TDActivity.class, "invoiceUrl", url);
        ReflectionHelpers.setStaticField(TDActivity.class, "bravoRestUrl", url);
        ReflectionHelpers.setStaticField(TDActivity.class, "invoiceEnabled", true);
        TripData trip = new TripData();
        trip.setW2cTripId("W-1");
        TripDataManager.getInstance().setTripData(trip);

        InvoiceForDispatchPresenter presenter = InvoicePresenterFactory.createPresenter(
                RuntimeEnvironment.getApplication(), new BravoServiceCallback() {
                    @Override
                    public void onStarted() {
                        started = true;
                    }

                    @Override
                    public void onStopped() {
                    }
                }, null);
        // Dispatch D-77, dispatched by the central (field 26), billing type "1" (field 27).
        String[] fields = new String[28];
        // Every slot gets "" because String.join writes a null element as the text "null"; 28
        // fields give 27 line breaks.
        Arrays.fill(fields, "");
        fields[1] = "D-77";
        fields[26] = "1";
        fields[27] = "1";
        AttributeConfig dispatch = new AttributeConfig();
        // parse reads the fields by their position in the newline-separated text.
        dispatch.parse(String.join("\n", fields));

        presenter.saveDispatch(dispatch);
        assertTrue(await(() -> trip.getDispatch() != null && trip.getDispatch().hasCompleteBillingData()));
        presenter.generateInvoice();

        assertTrue(await(() -> started));
        assertEquals(1, server.invoices().size());
        JsonObject invoiced = server.invoices().get(0).getAsJsonObject("fields");
        assertEquals("B12345678", invoiced.get("nif").getAsString());
        assertEquals("facturas@sol.example", invoiced.get("email").getAsString());
    }

    /**
     * Polls for up to 10 s, idling the main looper on each pass so posted work runs. It returns
     * the last check instead of failing, so the caller's assertTrue reports a timeout.
     */
    private static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return condition.getAsBoolean();
    }
}
