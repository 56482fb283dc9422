package com.lordevia.ezpossdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordevia.ezcorelib.api.EZInitListener;
import com.lordevia.ezcorelib.api.EZMode;
import com.lordevia.ezcorelib.networking.NetworkConstants;
import com.lordevia.standin.EzBackend;

import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EZFactoryTest {

    @Test
    public void loginRefusedByTheBackendReachesTheInitListenersError() throws Exception {
        EzBackend backend = new EzBackend("client", "client-secret", "driver", "right", "merchant", "merchant-secret", "EUR");
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        System.setProperty(NetworkConstants.PROD_ENVIRONMENT, backend.start());
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSocketFactory());
        try {
            final AtomicInteger failure = new AtomicInteger();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            int validation = EZFactory.init(activity, new EZInitListener() {
                @Override
                public void OnSuccessfulInit() {
                    failure.set(-1);
                }

                @Override
                public void OnFailedInit(int result) {
                    failure.set(result);
                }
            }, "driver", "wrong", EZMode.LIVE, "client", "client-secret");
            for (int i = 0; i < 200 && failure.get() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertEquals(100, validation);
            assertEquals(203, failure.get());
            assertEquals(false, EZFactory.isInitialized());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            System.clearProperty(NetworkConstants.PROD_ENVIRONMENT);
            backend.stop();
        }
    }
}
