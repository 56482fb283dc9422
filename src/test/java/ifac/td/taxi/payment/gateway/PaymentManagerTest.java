/*
 * Checks that building a PaymentManager for 12.5 opens the card SDK's transaction screen once the
 * EzBackend accepts the driver's login. For the test, the SDK's production URL property and the
 * JVM-wide default HTTPS socket factory point at the backend, and the finally block puts both back
 * and stops it. The driver and client credentials are stored through PrefsHelper before the
 * manager is built.
 */
package ifac.td.taxi.payment.gateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordevia.ezcorelib.networking.NetworkConstants;
import com.lordevia.ezpossdk.TransactionSession;
import com.lordevia.standin.EzBackend;

import ifac.td.taxi.prefs.PrefsHelper;

import java.math.BigDecimal;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    @Test
    public void cardPaymentOpensThePaymentScreenForTheAmountOnceTheBackendAcceptsTheLogin() throws Exception {
        EzBackend backend = new EzBackend("client", "client-secret", "driver", "right", "merchant", "merchant-secret", "EUR");
        // Saved because setDefaultSSLSocketFactory is global to the JVM and later tests need the
        // old factory.
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        System.setProperty(NetworkConstants.PROD_ENVIRONMENT, backend.start());
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSocketFactory());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PrefsHelper.saveString(activity, "driver", PrefsHelper.Credential.UN.name());
            PrefsHelper.saveString(activity, "right", PrefsHelper.Credential.UP.name());
            PrefsHelper.saveString(activity, "client", PrefsHelper.Credential.CI.name());
            PrefsHelper.saveString(activity, "client-secret", PrefsHelper.Credential.CS.name());

            new PaymentManager(activity, 12.5);
            ShadowActivity shadow = shadowOf(activity);
            // Up to 300 rounds of draining the main looper plus 10 ms of sleep, roughly 3 s, give
            // the login's network work time to post back before the screen is looked for.
            for (int i = 0; i < 300 && shadow.peekNextStartedActivityForResult() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(PaymentManager.PAYMENT_REQUEST_CODE, started.requestCode);
            assertEquals(TransactionSession.ACTION_TRANSACTION, started.intent.getAction());
            // compareTo ignores scale, so 12.5 passed as a double still matches 12.50, which
            // equals would not.
            assertEquals(0, new BigDecimal("12.50").compareTo((BigDecimal) started.intent.getSerializableExtra(TransactionSession.EXTRA_AMOUNT)));
            assertEquals("merchant", TransactionSession.getSession().getMerchantIdentifier());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            System.clearProperty(NetworkConstants.PROD_ENVIRONMENT);
            backend.stop();
        }
    }
}
