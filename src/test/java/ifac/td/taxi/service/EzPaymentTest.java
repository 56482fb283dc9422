/*
 * Runs a card payment end to end from the driver's side. setUp points the card SDK's production
 * URL, the JVM-wide HTTPS socket factory and the LIVE backend and gateway properties at EzBackend
 * and PaymentBackend, starts BravoService and binds a main screen to it through
 * LorlavanPaymentTest.mainScreen. payByCard walks through the settings screen, the three state
 * moves of a manual trip, the amounts screen and the SDK's TransactionActivity, feeding each
 * result back into TDActivity. tearDown stops both backends and restores the socket factory, the
 * properties and the service's static state.
 */
package ifac.td.taxi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;
import com.lordevia.ezcorelib.networking.NetworkConstants;
import com.lordevia.ezpossdk.EZFactory;
import com.lordevia.ezpossdk.TransactionActivity;
import com.lordevia.ezpossdk.TransactionSession;
import com.lordevia.standin.EzBackend;

import io.mpos.shared.helper.BehindAssetCheck;
import io.mpos.standin.PaymentBackend;

import ifac.td.taxi.Networks;
import ifac.td.taxi.R;
import ifac.td.taxi.view.activity.ImportesActivity;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.activity.UserConfigActivity;

import java.math.BigDecimal;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 24: a manual trip paid by card through the EZ SDK ("provider 2"), as the driver reaches it: the EZ credentials
 * and provider in the user settings, the amounts screen's card button, the SDK's payment screen (request 1001) on the
 * mock reader, against the EZ backend and the mPOS payment backend stand-ins (LIVE mode, as the app runs EZ).
 */
@RunWith(RobolectricTestRunner.class)
public class EzPaymentTest {
	/**
	 * Captured at construction, before setUp swaps in the backend's factory, so tearDown can
	 * restore it.
	 */
	private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
	private EzBackend ez;
	private PaymentBackend payments;
	private BravoService service;
	private TDActivity screen;

	@Before
	public void setUp() throws Exception {
		ez = new EzBackend("client", "client-secret", "driver", "right", "merchant", "merchant-secret", "EUR");
		System.setProperty(NetworkConstants.PROD_ENVIRONMENT, ez.start());
		HttpsURLConnection.setDefaultSSLSocketFactory(ez.clientSocketFactory());
		payments = new PaymentBackend("merchant", "merchant-secret", new BigDecimal("100.00")).addReader("999999999");
		System.setProperty("io.mpos.backend.LIVE", payments.start());
		System.setProperty("io.mpos.gateway.LIVE", payments.getUrl());
		Networks.connectWifi(); // a network with its type name, as a device has it

		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, BravoService.class).putExtra("TELEFONO", "600000000").putExtra("PASSWORD", "1234");
		service = Robolectric.buildService(BravoService.class, intent).create().startCommand(0, 1).get();
		screen = LorlavanPaymentTest.mainScreen(service); // bound to the service as the app binds it
	}

	@After
	public void tearDown() {
		LorlavanPaymentTest.stopMainScreen();
		service.setParameters2(49, 1, "", 0);
		BravoService.currentState = 1;
		// leave runs after each test, including the one that never called enter.
		BehindAssetCheck.leave();
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
		System.clearProperty(NetworkConstants.PROD_ENVIRONMENT);
		System.clearProperty("io.mpos.backend.LIVE");
		System.clearProperty("io.mpos.gateway.LIVE");
		ez.stop();
		payments.stop();
	}

	@Test
	public void cardPaymentApprovedEndsTheTripAsACardPayment() throws Exception {
		BehindAssetCheck.enter();
		// thirdPartialAmount is static and can carry totals from earlier tests, so it is read
		// first and checked by difference: the typed 17,40 adds 1740, so 500 before gives 2240
		// after.
		int cardTotal = BravoService.thirdPartialAmount;
		assertEquals(EZFactory.RESULT_CODE_APPROVED, payByCard());
		// An approved payment leaves state 6; the failed one below leaves the trip at 8, where the
		// amounts screen was asked for.
		assertEquals(6, BravoService.currentState);
		assertEquals(cardTotal + 1740, BravoService.thirdPartialAmount);
	}

	/** In front of the SDK's tamper check no provider is made: the payment screen ends as failed and the trip stays open. */
	@Test
	public void paymentScreenInFrontOfTheTamperCheckFailsAndTheTripStaysOpen() throws Exception {
		int cardTotal = BravoService.thirdPartialAmount;
		assertEquals(EZFactory.RESULT_CODE_FAILED, payByCard());
		assertEquals(8, BravoService.currentState);
		assertEquals(cardTotal, BravoService.thirdPartialAmount);
	}

	/** Provider EZ and its credentials in the user settings, a manual trip paid 17,40 by card; the payment screen's result. */
	private int payByCard() throws Exception {
		// A MenuBuilder lets onCreateOptionsMenu fill a menu without an action bar; the settings
		// item is then found by its title string.
		Menu menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		// The loop has no break, so every item titled with R.string.userconfig is selected.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(screen.getString(R.string.userconfig))) {
				screen.onOptionsItemSelected(menu.getItem(i));
			}
		}
		// Selecting the item started UserConfigActivity for a result; its intent builds the
		// settings screen here.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		UserConfigActivity settings = Robolectric.buildActivity(UserConfigActivity.class, request.intent).setup().get();
		((Spinner) settings.findViewById(R.id.usercfg_pinpad)).setSelection(2); // EZ
		((EditText) settings.findViewById(R.id.usercfg_ez_login)).setText("driver");
		((EditText) settings.findViewById(R.id.usercfg_ez_password)).setText("right");
		((EditText) settings.findViewById(R.id.usercfg_ez_client_id)).setText("client");
		((EditText) settings.findViewById(R.id.usercfg_ez_client_secret)).setText("client-secret");
		// Pressing OK sets the settings screen's result, which is handed back to TDActivity under
		// the original request intent.
		settings.findViewById(R.id.usercfg_ok).performClick();
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		// Moves a manual trip through states 6, 7 and 8; reaching 8 makes the service ask the
		// screen for the amounts, which starts ImportesActivity with request 8.
		service.setParameters2(1, 6, "MANUAL", 0);
		service.setParameters2(1, 7, "MANUAL", 0);
		service.setParameters2(1, 8, "MANUAL", 0);
		ShadowLooper.idleMainLooper();
		request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(8, request.requestCode);
		ImportesActivity amounts = Robolectric.buildActivity(ImportesActivity.class, request.intent).setup().get();
		((EditText) amounts.findViewById(R.id.importes_carrera)).setText("17,40");
		amounts.findViewById(R.id.importes_tarjeta).performClick();
		// The amounts screen's result, carrying 17,40 and the card button, goes back to
		// TDActivity, which then starts the SDK's payment.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(amounts).getResultIntent());

		ShadowActivity.IntentForResult payment = null;
		// Polls for up to 500 rounds of 20 ms, about 10 s, since the payment screen appears only
		// after the SDK has talked to EzBackend.
		for (int i = 0; i < 500 && payment == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			payment = shadowOf(screen).getNextStartedActivityForResult();
		}
		assertEquals(1001, payment.requestCode);
		// compareTo ignores scale, so the typed 17,40 only has to arrive as 17.40 in value.
		assertEquals(0, new BigDecimal("17.40").compareTo((BigDecimal) payment.intent.getSerializableExtra(TransactionSession.EXTRA_AMOUNT)));
		// A copy of the intent starts the SDK's TransactionActivity, which then runs against
		// PaymentBackend until it finishes, for up to 1000 rounds of 20 ms.
		TransactionActivity paying = Robolectric.buildActivity(TransactionActivity.class, new Intent(payment.intent)).setup().get();
		for (int i = 0; i < 1000 && !paying.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(paying.isFinishing());
		// TDActivity gets the transaction's result and the looper is drained, so the trip's state
		// and card total are settled when the result code is returned.
		shadowOf(screen).receiveResult(payment.intent, shadowOf(paying).getResultCode(), shadowOf(paying).getResultIntent());
		ShadowLooper.idleMainLooper();
		return shadowOf(paying).getResultCode();
	}
}
