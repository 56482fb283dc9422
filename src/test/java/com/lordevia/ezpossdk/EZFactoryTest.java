/*
 * Checks the SDK's init and refund flow against an EzBackend started on the local machine. Before
 * each test, startBackend sets the production-environment property to what backend.start() returns
 * and installs the backend's socket factory as the HTTPS default. stopBackend puts both back
 * afterwards. The init helper waits for the listener's outcome in an AtomicInteger that the tests
 * read once the main looper has been pumped. The refund test also starts a PaymentBackend under
 * its own property and runs the refund screen until it finishes.
 */
package com.lordevia.ezpossdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordevia.ezcorelib.api.EZInitListener;
import com.lordevia.ezcorelib.api.EZIntent;
import com.lordevia.ezcorelib.api.EZMode;
import com.lordevia.ezcorelib.networking.NetworkConstants;
import com.lordevia.standin.EzBackend;

import io.mpos.shared.helper.BehindAssetCheck;
import io.mpos.standin.PaymentBackend;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EZFactoryTest {

    /**
     * Captured when the test instance is built, before startBackend replaces it, so stopBackend
     * can put back the factory that was in place. The default is process-wide, so later tests in
     * the same JVM would otherwise keep the backend's factory.
     */
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * 0 means no outcome yet, -1 means success, and any other value is the code passed to
     * OnFailedInit. The wait loop in init stops on the first non-zero value, so a failure reported
     * as 0 would look like no answer until the loop runs out.
     */
    private final AtomicInteger failure = new AtomicInteger();
    private EzBackend backend;
    private Activity activity;

    @Before
    public void startBackend() throws Exception {
        backend = new EzBackend("client", "client-secret", "driver", "right", "merchant", "merchant-secret", "EUR");
        System.setProperty(NetworkConstants.PROD_ENVIRONMENT, backend.start());
        // HttpsURLConnection uses this factory for every connection that has no factory of its
        // own.
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSocketFactory());
        // A fully set-up Activity serves as the context for init, getIntentForRefund and the
        // refund screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        System.clearProperty(NetworkConstants.PROD_ENVIRONMENT);
        backend.stop();
    }

    /** README's init; the outcome as the listener gets it: -1 for success, else the error. */
    private int init(String password) throws InterruptedException {
        int validation = EZFactory.init(activity, new EZInitListener() {
            @Override
            public void OnSuccessfulInit() {
                failure.set(-1);
            }

            @Override
            public void OnFailedInit(int result) {
                failure.set(result);
            }
        }, "driver", password, EZMode.LIVE, "client", "client-secret");
        // The synchronous return must be 100 before the asynchronous outcome is awaited.
        assertEquals(100, validation);
        // Runs up to 200 rounds of idling the main looper and sleeping 10 ms, about 2 s, so
        // callbacks posted to the main thread get delivered. The loop ends early once the listener
        // has written a non-zero value.
        for (int i = 0; i < 200 && failure.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return failure.get();
    }

    @Test
    public void loginRefusedByTheBackendReachesTheInitListenersError() throws Exception {
        // The backend refuses any password other than the "right" it was built with, and the
        // listener must then receive 203.
        assertEquals(203, init("wrong"));
        assertEquals(false, EZFactory.isInitialized());
    }

    /** Job 45 behind the tamper check: the refund screen of getIntentForRefund refunds a charge at the payment backend. */
    @Test
    public void refundScreenRefundsTheChargeAtThePaymentBackend() throws Exception {
        // The payment backend holds one 12.50 EUR charge with reference ride-42. The refund below
        // names it by that id and reference.
        PaymentBackend payments = new PaymentBackend("merchant", "merchant-secret", new BigDecimal("100.00"))
                .addCharge("charge-1", new BigDecimal("12.50"), "EUR", "ride-42");
        System.setProperty("io.mpos.backend.LIVE", payments.start());
        try {
            // Entered inside the try, so the finally block always leaves it, clears the property
            // and stops the payment backend, even when an assertion fails.
            BehindAssetCheck.enter();
            assertEquals(-1, init("right"));
            EZIntent refund = EZFactory.getIntentForRefund(activity, "charge-1", "ride-42", null);
            assertEquals(100, refund.getError());
            TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, refund.getIntent()).setup().get();
            // Pumps the main looper until the screen finishes, for at most 1000 rounds of 10 ms,
            // about 10 s.
            for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertEquals(EZFactory.RESULT_CODE_APPROVED, shadowOf(screen).getResultCode());
            // The transaction the proxy holds must reference charge-1, which ties the approved
            // result to that charge.
            assertEquals("charge-1", StatefulTransactionProviderProxy.getInstance().getTransaction().getReferencedTransactionIdentifier());
        } finally {
            BehindAssetCheck.leave();
            System.clearProperty("io.mpos.backend.LIVE");
            payments.stop();
        }
    }
}
